/*
 * Draws a page-number label on pages of an iText document when registered as a page event: iText
 * calls onEndPage as each page closes, which joins the before-text, the counter and the
 * after-text, draws them at a fixed point, then advances the counter. Settings come from the
 * setters or from setPageLabel, which reads an XML element's attributes. setDocument must come
 * before setPageLabel, because most named positions use the document's page size.
 */
package jp.zalrevia.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import org.w3c.dom.Element;

class PageNumberWriter extends PdfPageEventHelper {
	Document fDocument = null;
	int fPageNumber = 1;//開始ページのページ番号
	float fPositionX = 0;
	float fPositionY = 0;
	int fAlign = 0;
	String fTextBefore = "";
	String fTextAfter = "";
	Rectangle rect = PageSize.A4;
	BaseFont fBaseFont;
	Font fFont;
	public PageNumberWriter(PdfLayout pdfLayout) {
		fBaseFont = FontManager.getBaseFont("default");
		// fFontSize is already 12 here: field initializers run before the constructor body, even
		// though the field is declared further down.
		fFont = new Font(fBaseFont, fFontSize);
	}
	public PageNumberWriter(TableLayout tableLayout) {
		fBaseFont = FontManager.getBaseFont("default");
		fFont = new Font(fBaseFont, fFontSize);
	}
	
	public void setDocument(Document document){
		fDocument = document;
	}
	public void setPageNumber(int pageNumber){
		fPageNumber  = pageNumber;
	}
	public void setFontFamily(String fontFamily){
		fBaseFont = FontManager.getBaseFont(fontFamily);
		// A new Font loses the old one's size and style, so fFontSize and fFontStyle are
		// reapplied; this is why setFontSize and setFontFamily can be called in either order.
		fFont = new Font(fBaseFont, fFontSize);
		fFont.setStyle(fFontStyle);
	}
	float fFontSize = 12;
	int fFontStyle;
	public void setFontSize(float fontSize){
		fFontSize = fontSize;

		fFont.setSize(fFontSize);
	}
	public void setFontStyle(int fontStyle){
		fFontStyle = fontStyle;

		fFont.setStyle(fFontStyle);
	}
	public void setPosition(float x, float y){
		fPositionX = x;
		fPositionY = y;
	}
	public void setAlign(int align){
		fAlign = align;
	}
	public void setTextBefore(String textBefore){
		fTextBefore = textBefore;
	}
	public void setTextAfter(String textAfter){
		fTextAfter = textAfter;
	}
	public void onStartPage(PdfWriter writer, Document document) {
	}
	public void onEndPage(PdfWriter writer, Document document) {
		// Example: text-before "- ", counter 3 and text-after " -" give "- 3 -"; the final 0
		// argument draws it unrotated.
		String text = fTextBefore + Integer.toString(fPageNumber) + fTextAfter;
		ColumnText.showTextAligned(writer.getDirectContent(), fAlign, new Phrase(text, fFont),
				fPositionX, fPositionY, 0);
		// Advanced after drawing, so the next page shows the next number.
		fPageNumber  += 1;
	}
	
	public void setPageLabel(Element pageLabelElement){
		float margin = Util.getSize("5mm");
		String s = pageLabelElement.getAttribute("margin");
		
		// DOM getAttribute returns an empty string for an absent attribute, so empty means keep
		// the 5mm default.
		if(!s.equals("")){
			margin = Util.getSize(s);
		}
		float positionX = 0;
		float positionY = 0;
		int align = 0;
		String position = pageLabelElement.getAttribute("position");
		if(position.equals("top-left")){
			positionX = margin;
			positionY = fDocument.getPageSize().getHeight() - margin;
			align = com.itextpdf.text.Element.ALIGN_LEFT;
		} else if(position.equals("top-center")){
			positionX = fDocument.getPageSize().getWidth() / 2.f;
			positionY = fDocument.getPageSize().getHeight() - margin;
			align = com.itextpdf.text.Element.ALIGN_CENTER;
		} else if(position.equals("top-right")){
			positionX = fDocument.getPageSize().getWidth() - margin;
			positionY = fDocument.getPageSize().getHeight() - margin;
			align = com.itextpdf.text.Element.ALIGN_RIGHT;
		} else if(position.equals("bottom-left")){
			positionX = margin;
			positionY = margin;
			align = com.itextpdf.text.Element.ALIGN_LEFT;
		} else if(position.equals("bottom-center") || position.equals("")){
			positionX = fDocument.getPageSize().getWidth() /2.f;
			positionY = margin;
			align = com.itextpdf.text.Element.ALIGN_CENTER;
		} else if(position.equals("bottom-right")){
			positionX = fDocument.getPageSize().getWidth() - margin;
			positionY = margin;
			align = com.itextpdf.text.Element.ALIGN_RIGHT;
		} else {
			// "x y" measured from the top-left corner
			positionX = Util.getSize(position.split(" ")[0]);
			// The value must hold two sizes separated by a single space, and with fewer parts the
			// indexing throws; the second size counts down from the top and becomes a y measured
			// up from the bottom, while align keeps its initial 0.
			positionY = fDocument.getPageSize().getHeight() - Util.getSize(position.split(" ")[1]);
		}
		setPosition(positionX, positionY);

		setAlign(align);
		
		s = pageLabelElement.getAttribute("text-before");
		if(!s.equals("")){
			setTextBefore(s);
		}
		s = pageLabelElement.getAttribute("text-after");
		if(!s.equals("")){
			setTextAfter(s);
		}
		s = pageLabelElement.getAttribute("font-size");
		if(!s.equals("")){
			setFontSize(Util.getSize(s));
		}
		s = pageLabelElement.getAttribute("font-family");
		if(!s.equals("")){
			setFontFamily(s);
		}
		s = pageLabelElement.getAttribute("font-style");
		if(!s.equals("")){
			// Only bold, italic and bold-italic are accepted here; any other non-empty value,
			// including normal, throws.
			if(s.equals("bold")){
				setFontStyle(Font.BOLD);
			} else if(s.equals("italic")){
				setFontStyle(Font.ITALIC);
			} else if(s.equals("bold-italic")){
				setFontStyle(Font.BOLDITALIC);
			} else {
				throw new IllegalArgumentException("not supported font-style:" + s);
			}
		}
	}
}
