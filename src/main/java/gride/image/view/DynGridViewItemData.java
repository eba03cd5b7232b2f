/*
 * Holds one grid cell's values: its width, height, padding, image name, document name, order
 * number and item id, plus a favorite flag and a drag flag. All values except the favorite flag
 * are set once in the constructor; only the favorite flag can change afterwards.
 */
package gride.image.view;

public class DynGridViewItemData {
    private int m_nWidth, m_nHeight;
    private int m_num;
    private int m_nItemId;
    private boolean m_bFavorite;
    /**
     * Starts true and has no setter, so getAllowDrag() returns true for every item.
     */
    private boolean m_bAllowDrag = true;
    private String m_sImgRes;
    private String m_docName;
    private int m_nPadding;

    public DynGridViewItemData(int nWidth, int nHeight, int padding, String im, String doc, int num, int nItemId) {
        this.m_nWidth = nWidth;
        this.m_nHeight = nHeight;
        this.m_nPadding = padding;
        this.m_sImgRes = im;
        this.m_docName = doc;
        this.m_num=num;
        this.m_nItemId=nItemId;
    }

    public int getWidth() {
        return this.m_nWidth;
    }


    public int getHeight() {
        return this.m_nHeight;
    }

    /**
     * Returns the num value passed to the constructor, which is the cell's position in the order.
     */
    public int getOrder() {

        return this.m_num;
    }


    public String getImageRes() {
        return this.m_sImgRes;
    }

    public String getDocName() {
        return this.m_docName;
    }

    public int getItemId() {
        return m_nItemId;
    }


    public boolean getFavoriteState() {
        return m_bFavorite;
    }

    public void setFavoriteState(boolean state) {
        this.m_bFavorite = state;
    }

    public boolean getAllowDrag() {
        return this.m_bAllowDrag;
    }
}
