/*
 * Builds a PDF file from image files kept under the external storage directory, using iText. The
 * write method binds a Document to a FileOutputStream, picks a page size, then walks the file-name
 * array and places one, two or four images per page in borderless PdfPTable layouts. The remaining
 * field counts images not yet placed, so the last page can be padded with temp.jpg or given a
 * shorter table when the count does not divide evenly. The document is opened before any image is
 * added and closed at the end, and the stream is closed in finally whatever the outcome.
 */
package brinoria.pdfmaker;

import android.content.Context;
import android.os.Environment;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Genpdf {

	/**
	 * Stored on the instance, but write never reads it.
	 */
	Context context;
	/**
	 * Count of images not yet placed on a page. Each call to write resets it to the array length,
	 * and each full page lowers it by 2 or 4. Because it lives on the instance, two calls running
	 * at once on the same object would share it.
	 */
	int remaining;
 
	/**
	 * Returns true once the document is closed, and false if any image or PDF step throws or no
	 * page got content. The layout value selects 1, 2 or 4 images per page; any other value writes
	 * no images. The size value runs from 1 to 5, and other values keep A4. When orientation is 1,
	 * images sit side by side in table columns; otherwise they are stacked in one cell. When
	 * pageNumbers is 1, the MyFooter page event is added.
	 */
	public Boolean write(String generatedPDF, String imgsource,
			String[] filearray, int layout, int size, int orientation,
			int pageNumbers) {
		// Declared outside the try so the finally block can close the stream even when a later
		// step throws.
		FileOutputStream out = null;
		try {
			// Prints the chosen layout to standard output for debugging.
			System.out.println("------------  " + layout);

			File pdfFile = new File(generatedPDF);

			if (!pdfFile.exists()) {
				pdfFile.createNewFile();
			}
			// Base directory for all image reads. Source images come from
			// ImagestoPDF/<imgsource>/, and the padding image temp.jpg sits directly in
			// ImagestoPDF/.
			File sdRoot = Environment.getExternalStorageDirectory();
			Document document = new Document();

			PdfWriter writer;
			// Both branches open the same output stream. The only difference is the footer page
			// event, which must be set before the document is opened so it sees every page.
			if (pageNumbers == 1) {
				writer = PdfWriter.getInstance(document, out = new FileOutputStream(
						pdfFile.getAbsoluteFile()));
				MyFooter event = new MyFooter();
				writer.setPageEvent(event);
			} else {
				writer = PdfWriter.getInstance(document, out = new FileOutputStream(
						pdfFile.getAbsoluteFile()));
			}

			// iText refuses content added before open, so this must come before any document.add
			// call.
			document.open();
			Rectangle pagesize = PageSize.A4;

			if (size == 1) {
				pagesize = PageSize.A4;
			} else if (size == 2) {
				pagesize = PageSize.A5;
			} else if (size == 3) {
				pagesize = PageSize.LETTER;
			} else if (size == 4) {
				pagesize = PageSize.LEGAL;
			} else if (size == 5) {
				pagesize = PageSize.A3;
			}
			// Page size is set after open, so it governs the pages started by the newPage calls
			// below.
			document.setPageSize(pagesize);
			remaining = filearray.length;
			if (layout == 1) {
				
				// one image per page

				for (int ti = 0; ti < filearray.length; ti++) {

					// The full path is the storage root, then /ImagestoPDF/, then the source
					// folder, then the file name. A missing or unreadable file throws IOException,
					// which ends the whole method with false.
					Image image = Image.getInstance(sdRoot.getAbsolutePath()
							+ "/ImagestoPDF/" + imgsource + "/"
							+ filearray[ti]);
					// Stretches the image to the exact page width and height, ignoring its aspect
					// ratio.
					image.scaleAbsolute(pagesize);
					image.setAbsolutePosition(0, 0);
					// Starts a fresh page for each image so every picture gets its own page.
					document.newPage();
					PdfPTable table = new PdfPTable(1);
					table.getDefaultCell().setBorder(Rectangle.NO_BORDER);

					table.addCell(image);

					document.add(table);

				}
			}

			if (layout == 2) {

				// two images per page; a missing second image is filled with temp.jpg

				if (orientation == 1) { // side by side
					Image image = null;
					
					// Steps by two. For 5 files, ti takes 0, 2 and 4, and remaining goes 5 to 3 to
					// 1, so the last pass takes the else branch.
					for (int ti = 0; ti < filearray.length; ti += 2) {
						document.newPage();
						PdfPTable table = new PdfPTable(2);
						table.setWidthPercentage(80);
						table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
						
						// A full pair is only taken when at least two images are left, which keeps
						// filearray[ti + 1] inside the array.
						if (remaining >= 2) {
							remaining -= 2;
							Image image2 = null;

							image = Image
									.getInstance(sdRoot.getAbsolutePath()
											+ "/ImagestoPDF/" + imgsource
											+ "/" + filearray[ti]);
							image.scaleAbsolute(pagesize);
							// After the absolute stretch, scaleToFit shrinks the image so it fits
							// within the page while keeping its current proportions.
							image.scaleToFit(pagesize.getWidth(), pagesize.getHeight());
							image.setAbsolutePosition(
								     0,
								    ( pagesize.getHeight() 
								      -  table.getTotalHeight())/2      );
							// Width percentage only matters when the image is laid out as an
							// element, not when it is set directly as a cell.
							image.setWidthPercentage(80);
							table.addCell(image);

							// The second image fills the right-hand column of the two-column
							// table.
							image2 = Image
									.getInstance(sdRoot.getAbsolutePath()
											+ "/ImagestoPDF/" + imgsource
											+ "/" + filearray[ti + 1]);
							image2.scaleAbsolute(pagesize);
							image2.scaleToFit(pagesize.getWidth(), pagesize.getHeight());
							image2.setAbsolutePosition(
								     0,
								    ( pagesize.getHeight() 
								      -  table.getTotalHeight())/2      );
							image2.setWidthPercentage(80);
							table.addCell(image2);


						} else {

							// Reached when one image is left. It goes in the left column, and
							// temp.jpg fills the right one so the row is complete.
							image = Image
									.getInstance(sdRoot.getAbsolutePath()
											+ "/ImagestoPDF/" + imgsource
											+ "/" + filearray[ti]);
							image.scaleAbsolute(pagesize);
							image.scaleToFit(pagesize.getWidth(), pagesize.getHeight());
							image.setAbsolutePosition(
								     0,
								    ( pagesize.getHeight() 
								      -  table.getTotalHeight())/2      );
							image.setWidthPercentage(80);
							table.addCell(image);

							// Padding image from the ImagestoPDF root, not from the source folder.
							image = Image
									.getInstance(sdRoot.getAbsolutePath()
											+ "/ImagestoPDF/temp.jpg");
							image.scaleAbsolute(pagesize);
							image.scaleToFit(pagesize.getWidth(), pagesize.getHeight());
							image.setAbsolutePosition(
								     0,
								    ( pagesize.getHeight() 
								      -  table.getTotalHeight())/2      );
							image.setWidthPercentage(80);
							table.addCell(image);
						}

						document.add(table);
					}

				} // side by side
				else {
					// stacked in one cell

					for (int ti = 0; ti < filearray.length; ti += 2) {
						document.newPage();
						// One column at half the page width. Both images go into a single cell, so
						// they stack vertically.
						PdfPTable table = new PdfPTable(1);
						table.setWidthPercentage(50);
						table.getDefaultCell().setBorder(Rectangle.NO_BORDER);

						// Same pairing rule as the side-by-side branch. remaining must be at least
						// 2 before filearray[ti + 1] is read.
						if (remaining >= 2) {
							remaining -= 2;
							Image image = Image
									.getInstance(sdRoot.getAbsolutePath()
											+ "/ImagestoPDF/" + imgsource
											+ "/" + filearray[ti]);
							image.scaleAbsolute(pagesize);
							image.scaleToFit(pagesize.getWidth(), pagesize.getHeight());
							image.setAbsolutePosition(
								     0,
								    ( pagesize.getHeight() 
								      -  table.getTotalHeight())/2      );
							image.setWidthPercentage(80);

							Image image2 = Image
									.getInstance(sdRoot.getAbsolutePath()
											+ "/ImagestoPDF/" + imgsource
											+ "/" + filearray[ti + 1]);
							image2.scaleAbsolute(pagesize);
							image2.scaleToFit(pagesize.getWidth(), pagesize.getHeight());
							image2.setAbsolutePosition(
								     0,
								    ( pagesize.getHeight() 
								      -  table.getTotalHeight())/2      );
							image2.setWidthPercentage(80);
							
							// A cell filled with addElement lays out its images one after another,
							// top to bottom, each at its own width percentage.
							PdfPCell cell = new PdfPCell();
							cell.setBorder(Rectangle.NO_BORDER);

							cell.addElement(image);
							cell.addElement(image2);
							table.addCell(cell);


						} else {

							// Last odd image: it is stacked above temp.jpg so the page keeps the
							// two-image look.
							Image image = Image
									.getInstance(sdRoot.getAbsolutePath()
											+ "/ImagestoPDF/" + imgsource
											+ "/" + filearray[ti]);
							image.scaleAbsolute(pagesize);
							image.scaleToFit(pagesize.getWidth(), pagesize.getHeight());
							image.setAbsolutePosition(
								     0,
								    ( pagesize.getHeight() 
								      -  table.getTotalHeight())/2      );
							image.setWidthPercentage(80);
							Image image2 = Image
									.getInstance(sdRoot.getAbsolutePath()
											+ "/ImagestoPDF/temp.jpg");
									
							image2.scaleAbsolute(pagesize);
							image2.scaleToFit(pagesize.getWidth(), pagesize.getHeight());
							image2.setAbsolutePosition(
								     0,
								    ( pagesize.getHeight() 
								      -  table.getTotalHeight())/2      );
							image2.setWidthPercentage(80);
				
							PdfPCell cell = new PdfPCell();
							cell.setBorder(Rectangle.NO_BORDER);

							cell.addElement(image);
							cell.addElement(image2);

							table.addCell(cell);

						}

						document.add(table);
					}

				}

			} // 2 in 1
			if (layout == 4) {

				// four images per page in a 2x2 grid

				if (orientation == 1) {
					// Steps by four. For 7 files, ti is 0 then 4, remaining goes 7 to 3, and the
					// second pass lands in case 3 of the switch below.
					for (int ti = 0; ti < filearray.length; ti += 4) {

						document.newPage();
						// Two columns, so four cells fill two rows and form a 2x2 grid.
						PdfPTable table = new PdfPTable(2);
						table.setWidthPercentage(50);
						table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
						// Only the case 3 padding path assigns this.
						Image image2 = null;
						// A full grid needs four images left, so indexes ti through ti + 3 stay
						// inside the array.
						if (remaining >= 4) {
							remaining -= 4;

							

								// These images are only stretched to page size with no scaleToFit,
								// so their proportions follow the page, not the source.
								Image image = Image
										.getInstance(sdRoot.getAbsolutePath()
												+ "/ImagestoPDF/" + imgsource
												+ "/" + filearray[ti]);
								image.scaleAbsolute(pagesize);
								image.setAbsolutePosition(0, 0);
								table.addCell(image);

								image = Image.getInstance(sdRoot.getAbsolutePath()
										+ "/ImagestoPDF/" + imgsource + "/"
										+ filearray[ti + 1]);
								image.scaleAbsolute(pagesize);
								image.setAbsolutePosition(0, 0);
								table.addCell(image);

								image = Image.getInstance(sdRoot.getAbsolutePath()
										+ "/ImagestoPDF/" + imgsource + "/"
										+ filearray[ti + 2]);
								image.scaleAbsolute(pagesize);
								image.setAbsolutePosition(0, 0);
								table.addCell(image);

								image = Image.getInstance(sdRoot.getAbsolutePath()
										+ "/ImagestoPDF/" + imgsource + "/"
										+ filearray[ti + 3]);
								image.scaleAbsolute(pagesize);
								image.setAbsolutePosition(0, 0);
								table.addCell(image);
								// Adding the table places all four cells on the page started
								// above.
								document.add(table);

						
						
						} else
							
							
						switch (remaining) {

						// remaining is 1, 2 or 3 here, because a full page takes four and the loop
						// stops once ti passes the end. With one image left, a fresh one-column
						// table is built so the lone image fills a whole row instead of half of
						// one.
						case 1:
							
							table = new PdfPTable(1);
							table.setWidthPercentage(50);
							table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
							Image image = Image
									.getInstance(sdRoot.getAbsolutePath()
											+ "/ImagestoPDF/" + imgsource
											+ "/" + filearray[ti]);
							image.scaleAbsolute(pagesize);
							image.setAbsolutePosition(0, 0);
							table.addCell(image);
							
							document.add(table);
						
							break;

						// Two leftover images fill exactly one row of the two-column table, so no
						// padding is needed.
						case 2:

							 image = Image.getInstance(sdRoot
									.getAbsolutePath()
									+ "/ImagestoPDF/"
									+ imgsource
									+ "/" + filearray[ti]);
							image.scaleAbsolute(pagesize);

							image.setAbsolutePosition(0, 0);
							table.addCell(image);

							 image = Image.getInstance(sdRoot
									.getAbsolutePath()
									+ "/ImagestoPDF/"
									+ imgsource
									+ "/" + filearray[ti + 1]);

							image.scaleAbsolute(pagesize);

							image.setAbsolutePosition(0, 0);
							table.addCell(image);
							
							document.add(table);
				
							break;

						// Three leftover images fill one row and a half. temp.jpg supplies the
						// fourth cell to complete the grid.
						case 3:
							image = Image.getInstance(sdRoot
									.getAbsolutePath()
									+ "/ImagestoPDF/"
									+ imgsource
									+ "/" + filearray[ti]);
							image.scaleAbsolute(pagesize);

							image.setAbsolutePosition(0, 0);
							table.addCell(image);

							image = Image.getInstance(sdRoot
									.getAbsolutePath()
									+ "/ImagestoPDF/"
									+ imgsource
									+ "/" + filearray[ti + 1]);

							image.scaleAbsolute(pagesize);

							image.setAbsolutePosition(0, 0);
							table.addCell(image);

							 image = Image.getInstance(sdRoot
									.getAbsolutePath()
									+ "/ImagestoPDF/"
									+ imgsource
									+ "/" + filearray[ti + 2]);

							image.scaleAbsolute(pagesize);

							image.setAbsolutePosition(0, 0);
							table.addCell(image);

							image2 = Image
									.getInstance(sdRoot.getAbsolutePath()
											+ "/ImagestoPDF/temp.jpg");
							image2.scaleAbsolute(pagesize);

							image2.setAbsolutePosition(0, 0);
							table.addCell(image2);

							document.add(table);
			
							break;

						}
						
					}// 4 pic in 1 page length for loop

				}

				else

				{ // all four stacked in one cell

					// Same four-per-page stepping and remaining checks as the grid branch, but the
					// images share one cell in a one-column table.
					for (int ti = 0; ti < filearray.length; ti += 4) {
					
						
						document.newPage();
						PdfPTable table = new PdfPTable(1);
						table.setWidthPercentage(50);
						table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
						Image image2 = null;
						
						if (remaining >= 4) {
							remaining -= 4;
							Image image = Image
									.getInstance(sdRoot.getAbsolutePath()
											+ "/ImagestoPDF/" + imgsource
											+ "/" + filearray[ti]);
							image.scaleAbsolute(pagesize);
							image.scaleToFit(pagesize.getWidth(), pagesize.getHeight());
							image.setAbsolutePosition(
								     0,
								    ( pagesize.getHeight() 
								      -  table.getTotalHeight())/2      );
							// At 40 percent width inside the half-width table, four stacked images
							// are more likely to fit on one page.
							image.setWidthPercentage(40);

								Image image1 = Image
										.getInstance(sdRoot.getAbsolutePath()
												+ "/ImagestoPDF/" + imgsource
												+ "/" + filearray[ti + 1]);
								image1.scaleAbsolute(pagesize);
								image1.scaleToFit(pagesize.getWidth(), pagesize.getHeight());
								image1.setAbsolutePosition(
									     0,
									    ( pagesize.getHeight() 
									      -  table.getTotalHeight())/2      );
								image1.setWidthPercentage(40);

								image2 = Image
										.getInstance(sdRoot.getAbsolutePath()
												+ "/ImagestoPDF/" + imgsource
												+ "/" + filearray[ti + 2]);
								image2.scaleAbsolute(pagesize);
								image2.scaleToFit(pagesize.getWidth(), pagesize.getHeight());
								image2.setAbsolutePosition(
									     0,
									    ( pagesize.getHeight() 
									      -  table.getTotalHeight())/2      );
								image2.setWidthPercentage(40);
								

								Image image3 = Image
										.getInstance(sdRoot.getAbsolutePath()
												+ "/ImagestoPDF/" + imgsource
												+ "/" + filearray[ti + 3]);
								image3.scaleAbsolute(pagesize);
								image3.scaleToFit(pagesize.getWidth(), pagesize.getHeight());
								image3.setAbsolutePosition(
									     0,
									    ( pagesize.getHeight() 
									      -  table.getTotalHeight())/2      );
								image3.setWidthPercentage(40);
								// All four images go into this single borderless cell, so they
								// appear in a vertical column.
								PdfPCell cell = new PdfPCell();
								cell.setBorder(Rectangle.NO_BORDER);

								cell.addElement(image);
								cell.addElement(image1);
								cell.addElement(image2);
								cell.addElement(image3);

								table.addCell(cell);
								
								document.add(table);

							
						} else

						switch (remaining) {

						// One image left. The table is rebuilt with the same one-column, 50
						// percent, borderless settings as the one created for the page.
						case 1:
							table = new PdfPTable(1);
							table.setWidthPercentage(50);
							table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
							Image image = Image
									.getInstance(sdRoot.getAbsolutePath()
											+ "/ImagestoPDF/" + imgsource
											+ "/" + filearray[ti]);
							image.scaleAbsolute(pagesize);
							image.scaleToFit(pagesize.getWidth(), pagesize.getHeight());
							image.setAbsolutePosition(
								     0,
								    ( pagesize.getHeight() 
								      -  table.getTotalHeight())/2      );
							image.setWidthPercentage(40);
							
							
							PdfPCell cell = new PdfPCell();
							cell.setBorder(Rectangle.NO_BORDER);

							cell.addElement(image);
							
							 table.addCell(cell);
							
							 document.add(table);
						
							break;

						// Two images left. They are stacked in one cell and no padding image is
						// added.
						case 2:

							 image = Image.getInstance(sdRoot
									.getAbsolutePath()
									+ "/ImagestoPDF/"
									+ imgsource
									+ "/" + filearray[ti]);

							image.scaleAbsolute(pagesize);
							image.scaleToFit(pagesize.getWidth(), pagesize.getHeight());
							image.setAbsolutePosition(
								     0,
								    ( pagesize.getHeight() 
								      -  table.getTotalHeight())/2      );
							image.setWidthPercentage(40);


							image2 = Image.getInstance(sdRoot
									.getAbsolutePath()
									+ "/ImagestoPDF/"
									+ imgsource
									+ "/" + filearray[ti + 1]);

							image2.scaleAbsolute(pagesize);
							image2.scaleToFit(pagesize.getWidth(), pagesize.getHeight());
							image2.setAbsolutePosition(
								     0,
								    ( pagesize.getHeight() 
								      -  table.getTotalHeight())/2      );
							image2.setWidthPercentage(40);
							
							
							PdfPCell cell1 = new PdfPCell();
							cell1.setBorder(Rectangle.NO_BORDER);

							cell1.addElement(image);
							cell1.addElement(image2);
							
							 table.addCell(cell1);
							
							 document.add(table);
							break;

						// Three images left. They are stacked, and temp.jpg is appended as a
						// fourth so the column matches a full page.
						case 3:
							image = Image.getInstance(sdRoot
									.getAbsolutePath()
									+ "/ImagestoPDF/"
									+ imgsource
									+ "/" + filearray[ti]);
							image.scaleAbsolute(pagesize);
							image.scaleToFit(pagesize.getWidth(), pagesize.getHeight());
							image.setAbsolutePosition(
								     0,
								    ( pagesize.getHeight() 
								      -  table.getTotalHeight())/2      );
							image.setWidthPercentage(40);

							 Image image1 = Image.getInstance(sdRoot
									.getAbsolutePath()
									+ "/ImagestoPDF/"
									+ imgsource
									+ "/" + filearray[ti + 1]);

							image1.scaleAbsolute(pagesize);
							
							image1.scaleToFit(pagesize.getWidth(), pagesize.getHeight());
							image1.setAbsolutePosition(
								     0,
								    ( pagesize.getHeight() 
								      -  table.getTotalHeight())/2      );
							image1.setWidthPercentage(40);
							
							
							 image2 = Image.getInstance(sdRoot
									.getAbsolutePath()
									+ "/ImagestoPDF/"
									+ imgsource
									+ "/" + filearray[ti + 2]);

							image2.scaleAbsolute(pagesize);
							image2.scaleToFit(pagesize.getWidth(), pagesize.getHeight());
							image2.setAbsolutePosition(
								     0,
								    ( pagesize.getHeight() 
								      -  table.getTotalHeight())/2      );
							
						
							PdfPCell cell2 = new PdfPCell();
							cell2.setBorder(Rectangle.NO_BORDER);
							Image image3 = Image
									.getInstance(sdRoot.getAbsolutePath()
											+ "/ImagestoPDF/temp.jpg");
							image3.scaleAbsolute(pagesize);
							image2.setWidthPercentage(40);
							image3.scaleToFit(pagesize.getWidth(), pagesize.getHeight());
							image3.setAbsolutePosition(
								     0,
								    ( pagesize.getHeight() 
								      -  table.getTotalHeight())/2      );
							image3.setWidthPercentage(40);

							cell2.addElement(image);
							cell2.addElement(image1);
							cell2.addElement(image2);
							cell2.addElement(image3);
							
							table.addCell(cell2);
					
							document.add(table);
					
							break;

						}

					}// 4 pic in 1 page length for loop

				}

			} // 4 in 1
			// Closing the document writes out the PDF and its stream. If a step throws before this
			// line, the method returns false and the stream is closed below.
			document.close();
			// Reached only after every page is added and the document is closed.
			return true;

		} catch (IOException e) {
			// Covers file creation, stream opening and image loading. The caller gets false, and
			// the cause is only visible in the printed stack trace.
			e.printStackTrace();
			return false;

		} catch (DocumentException | RuntimeException e) {
			// A document with no pages throws an unchecked exception on close.
			e.printStackTrace();
			return false;
		} finally {
			// Runs on success and on failure, so the file handle is released either way. A failure
			// while closing is printed and otherwise ignored.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
}
