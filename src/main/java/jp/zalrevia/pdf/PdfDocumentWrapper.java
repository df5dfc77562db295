/*
 * Turns a DOM document element into a PDF written to a caller-supplied stream. Callers set the
 * element, the output stream and an optional map of replacement values, then call process. process
 * reads page size and margins, opens an iText Document bound to a PdfWriter, and draws images
 * marked background="true". It then adds each table through PdfTableWrapper, draws the remaining
 * images and closes the document. Lengths pass through PdfUtil.getSize, so every length attribute
 * needs a pt or mm suffix.
 */
package jp.zalrevia.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.io.OutputStream;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PdfDocumentWrapper {
	/**
	 * Millimetre-to-point factor (72 / 25.4), shared with PdfUtil so both classes convert lengths
	 * alike.
	 */
	public static final float fltM2P = PdfUtil.fltM2P;

	// 日付を生成するためのDateFormat
	public static DateFormat df = DateFormat.getDateTimeInstance(
			DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.JAPAN);
	/**
	 * Japanese-locale currency formatter, shared by every instance through the static field.
	 */
	public static NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.JAPAN);

	private Element eleDoc;
	private Document pdfDoc;
	private float fltWidth;
	private float fltHeight;
	private float fltMarginLeft;
	private float fltMarginRight;
	private float fltMarginTop;
	private float fltMarginBottom;

	private OutputStream osPdf;


	/**
	 * Passed unchanged to each table, which uses it to replace a td's text by its id; it may be
	 * null.
	 */
	private HashMap<String, String> hmValues;

	public void setElement(Element element) {
		this.eleDoc = element;
	}

	public void setOutputStream(OutputStream os) {
		this.osPdf = os;
	}

	public DateFormat getDf() {
		return df;
	}

	public NumberFormat getNf() {
		return nf;
	}

	public float getMarginLeft() {
		return fltMarginLeft;
	}

	public float getMarginRight() {
		return fltMarginRight;
	}

	public float getMarginTop() {
		return fltMarginTop;
	}

	public float getMarginBottomt() {
		return fltMarginBottom;
	}

	public float getWidth() {
		return fltWidth;
	}

	public float getHeight() {
		return fltHeight;
	}

	public void setValues(HashMap<String, String> values) {
		hmValues = values;
	}

	/**
	 * The page size is fixed when the Document is built below, so size and margins must be read
	 * first. Only A4P and A4L are recognised, and any other value leaves width and height at 0.
	 * A4P gives 210 × 2.8346457 ≈ 595.28 pt by 297 × 2.8346457 ≈ 841.89 pt.
	 */
	public void process() throws Exception {
		String strSize = eleDoc.getAttribute("size");
		if (strSize != null) {
			if (strSize.equals("A4P")) {
				fltWidth = 210f * fltM2P;
				fltHeight = 297f * fltM2P;
			} else if (strSize.equals("A4L")) {
				fltWidth = 297f * fltM2P;
				fltHeight = 210f * fltM2P;
			}
		}

		// An absent attribute comes back from DOM as an empty string, so that margin stays 0.
		strSize = eleDoc.getAttribute("margin-left");
		if (!strSize.equals("")) {
			fltMarginLeft = PdfUtil.getSize(strSize);
		}
		strSize = eleDoc.getAttribute("margin-right");
		if (!strSize.equals("")) {
			fltMarginRight = PdfUtil.getSize(strSize);
		}
		strSize = eleDoc.getAttribute("margin-top");
		if (!strSize.equals("")) {
			fltMarginTop = PdfUtil.getSize(strSize);
		}
		strSize = eleDoc.getAttribute("margin-bottom");
		if (!strSize.equals("")) {
			fltMarginBottom = PdfUtil.getSize(strSize);
		}

		// The writer must be attached before open, and the direct content, taken after open, is
		// used to draw images at absolute positions.
		pdfDoc = new Document(new Rectangle(fltWidth, fltHeight),
				fltMarginLeft, fltMarginRight, fltMarginTop, fltMarginBottom);
		// OutputStreamでPdfWriterを作成する
		PdfWriter pdfWriter = PdfWriter.getInstance(pdfDoc, osPdf);
		// Documentをオープンする
		pdfDoc.open();
		// PdfWriterからPdfContentByteを取得する
		PdfContentByte pcb = pdfWriter.getDirectContent();

		// getElementsByTagName searches all descendants, so images nested anywhere under the
		// document element are found; this first pass draws only those whose background attribute
		// is "true".
		NodeList nlImage = eleDoc.getElementsByTagName("img");
		for (int i = 0; i < nlImage.getLength(); i++) {
			Element eleImage = (Element) nlImage.item(i);
			String strImage = eleImage.getAttribute("src");
			// src is handed to Image.getInstance as is; an image that cannot be loaded throws and
			// ends process with that exception.
			Image image = Image.getInstance(strImage);
			String strBackGround = eleImage.getAttribute("background");
			if (strBackGround.equals("true")) {
				String strImageWidth = eleImage.getAttribute("width");
				float fltImageWidth = PdfUtil.getSize(strImageWidth);
				String strImageHeight = eleImage.getAttribute("height");
				float fltImageHeight = PdfUtil.getSize(strImageHeight);
				image.scaleAbsolute(fltImageWidth, fltImageHeight);
				String strTop = eleImage.getAttribute("top");
				float fltTop = PdfUtil.getSize(strTop);
				String strLeft = eleImage.getAttribute("left");
				float fltLeft = PdfUtil.getSize(strLeft);
				// Top and left are measured from the page's top-left, but PDF y runs up from the
				// bottom, so the image's lower edge sits at page height minus top minus image
				// height. On A4P, top 10mm (28.35 pt) and height 20mm (56.69 pt) give y ≈ 841.89 −
				// 28.35 − 56.69 = 756.85 pt.
				image.setAbsolutePosition(fltLeft, fltHeight - fltTop
						- fltImageHeight);

				pcb.addImage(image);
			}
		}

		// テーブルの挿入
		NodeList nlTables = eleDoc.getElementsByTagName("table");
		// Tables flow in document order inside the margins, each built fresh from its own element.
		for (int i = 0; i < nlTables.getLength(); i++) {
			PdfTableWrapper table = new PdfTableWrapper();
			table.setElement((Element) nlTables.item(i));
			table.setValues(hmValues);
			pdfDoc.add(table.getTable());
		}

		// Second pass over the same image list, drawing only images whose background is not
		// "true", after all tables have been added.
		for (int i = 0; i < nlImage.getLength(); i++) {
			Element eleImage = (Element) nlImage.item(i);
			String strImage = eleImage.getAttribute("src");
			Image image = Image.getInstance(strImage);
			String strBackGround = eleImage.getAttribute("background");
			if (!strBackGround.equals("true")) {
				String strImageWidth = eleImage.getAttribute("width");
				float fltImageWidth = PdfUtil.getSize(strImageWidth);
				String strImageHeight = eleImage.getAttribute("height");
				float fltImageHeight = PdfUtil.getSize(strImageHeight);
				image.scaleAbsolute(fltImageWidth, fltImageHeight);
				String strTop = eleImage.getAttribute("top");
				float fltTop = PdfUtil.getSize(strTop);
				String strLeft = eleImage.getAttribute("left");
				float fltLeft = PdfUtil.getSize(strLeft);
				image.setAbsolutePosition(fltLeft, fltHeight - fltTop
						- fltImageHeight);

				pcb.addImage(image);
			}
		}
		// Documentをクローズする
		pdfDoc.close();

	}
}
