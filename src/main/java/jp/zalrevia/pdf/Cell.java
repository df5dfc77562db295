/*
 * Builds a table cell from XML: attribute maps from the table, the row and the element are merged
 * into fAttributes, with later puts winning. setAttributes then maps each known key onto the iText
 * cell settings and onto the font used for text. setContent must come after setAttributes, because
 * it builds its chunk from fFont and fCharacterSpacing as they stand at that moment. Fonts are
 * looked up by family name in FontManager, which throws for names it does not hold.
 */
package jp.zalrevia.pdf;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Cell extends PdfPCell {
	// 属性集定義
	HashMap<String, String> fAttributes = new HashMap<String, String>();
	/**
	 * Resolved when the cell is constructed; the 明朝 family is loaded by FontManager's static
	 * setup.
	 */
	BaseFont bf = FontManager.getBaseFont("明朝");
	Font fFont = new Font(bf, 12);
	float fFontSize = 12;
	float fLineHeight = 1;

	float fCharacterSpacing = 0;
	/**
	 * Call this before setRowDefault and setAttributes, so that row and element values override
	 * table values.
	 */
	public void setTableDefault(HashMap<String, String> attr) {
		fAttributes.putAll(attr);
	}
	public void setRowDefault(HashMap<String, String> attr) {
		fAttributes.putAll(attr);
	}
	/**
	 * 要素の属性を読み出して保持し、セルに反映する
	 */
	void setAttributes(Element element) {
		// Element attributes are merged last, so they override both defaults.
		NamedNodeMap list = element.getAttributes();

		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			fAttributes.put(node.getNodeName(), node.getNodeValue());
		}
		String str = fAttributes.get("min-height");
		if (str != null) {
			setMinimumHeight(Util.getSize(str));
		}
		str = fAttributes.get("height");
		if (str != null) {
			setFixedHeight(Util.getSize(str));
		}

		str = fAttributes.get("align-h");
		if (str != null) {
			if (str.equals("center")) {
				setHorizontalAlignment(com.itextpdf.text.Element.ALIGN_CENTER);
			} else if (str.equals("right")) {
				setHorizontalAlignment(com.itextpdf.text.Element.ALIGN_RIGHT);
			} else if (str.equals("left")) {
				setHorizontalAlignment(com.itextpdf.text.Element.ALIGN_LEFT);
			}
		}
		str = fAttributes.get("align-v");
		if (str != null) {
			if (str.equals("middle")) {
				setVerticalAlignment(com.itextpdf.text.Element.ALIGN_MIDDLE);
			} else if (str.equals("bottom")) {
				setVerticalAlignment(com.itextpdf.text.Element.ALIGN_BOTTOM);
			} else if (str.equals("top")) {
				setVerticalAlignment(com.itextpdf.text.Element.ALIGN_TOP);
			}
		}
		// Font-family is handled before style, size and color because it replaces fFont with a new
		// font at the current fFontSize. For example, font-family plus font-size 10 first makes a
		// 12-point font and then resizes it to 10.
		str = fAttributes.get("font-family");
		if (str != null) {
			BaseFont bf = FontManager.getBaseFont(str);
			fFont = new Font(bf, fFontSize);
		}
		str = fAttributes.get("font-style");
		if (str != null) {
			// The raw string is passed to iText, which parses style names from it.
			fFont.setStyle(str);
		}
		str = fAttributes.get("font-size");
		if (str != null) {
			fFontSize = Util.getSize(str);
			fFont.setSize(fFontSize);
		}
		str = fAttributes.get("font-color");
		if (str != null) {
			fFont.setColor(Util.getColor(str));
		}
		str = fAttributes.get("background-color");
		if (str != null) {
			setBackgroundColor(Util.getColor(str));
		}

		//<!-- ### CSSBoxModel(Border) ### -->
		str = fAttributes.get("border-width");
		// The shorthand sets all four sides first, and the per-side keys checked next override it.
		// For example, border-width 1 with border-width-top 3 gives a top of 3 and other sides of
		// 1.
		if (str != null) {
			setBorderWidthTop(Util.getSize(str));
			setBorderWidthBottom(Util.getSize(str));
			setBorderWidthLeft(Util.getSize(str));
			setBorderWidthRight(Util.getSize(str));
		}
		str = fAttributes.get("border-width-top");
		if (str != null) {
			setBorderWidthTop(Util.getSize(str));
		}
		str = fAttributes.get("border-width-bottom");
		if (str != null) {
			setBorderWidthBottom(Util.getSize(str));
		}
		str = fAttributes.get("border-width-left");
		if (str != null) {
			setBorderWidthLeft(Util.getSize(str));
		}
		str = fAttributes.get("border-width-right");
		if (str != null) {
			setBorderWidthRight(Util.getSize(str));
		}
		// Same pattern as widths: one color for all sides, which the per-side keys below may then
		// replace.
		str = fAttributes.get("border-color");
		if (str != null) {
			setBorderColor(Util.getColor(str));
		}
		str = fAttributes.get("border-color-left");
		if (str != null) {
			setBorderColorLeft(Util.getColor(str));
		}
		str = fAttributes.get("border-color-right");
		if (str != null) {
			setBorderColorRight(Util.getColor(str));
		}
		str = fAttributes.get("border-color-top");
		if (str != null) {
			setBorderColorTop(Util.getColor(str));
		}
		str = fAttributes.get("border-color-bottom");
		if (str != null) {
			setBorderColorBottom(Util.getColor(str));
		}

		//<!-- ### CSSBoxModel(Padding) ### -->
		str = fAttributes.get("padding");
		// Shorthand padding first; each side key after it may override one side.
		if (str != null) {
			setPadding(Util.getSize(str));
		}
		str = fAttributes.get("padding-left");
		if (str != null) {
			setPaddingLeft(Util.getSize(str));
		}
		str = fAttributes.get("padding-right");
		if (str != null) {
			setPaddingRight(Util.getSize(str));
		}
		str = fAttributes.get("padding-top");
		if (str != null) {
			setPaddingTop(Util.getSize(str));
		}
		str = fAttributes.get("padding-bottom");
		if (str != null) {
			setPaddingBottom(Util.getSize(str));
		}
		//<!-- ### Rotation (Vertical表示) ### -->
		str = fAttributes.get("rotation");
		// Unrecognised values leave the cell's rotation unchanged.
		if (str != null) {
			if (str.equals("left")) {
				setRotation(90);
			} else if (str.equals("right")) {
				setRotation(270);
			} else if (str.equals("up")) {
				setRotation(0);
			} else if (str.equals("down")) {
				setRotation(180);
			}
		}

		str = fAttributes.get("line-height");
		if (str != null) {
			// Fixed leading 0 plus the value as a multiple of font size, so 1.5 with a 12-point
			// font gives 18-point lines. A non-numeric value throws NumberFormatException.
			setLeading(0, Float.parseFloat(str));
		}
		str = fAttributes.get("character-spacing");
		if (str != null) {
			// Only stored here; it takes effect when setContent builds its chunk.
			fCharacterSpacing = Util.getSize(str);
		}
	}
	void setContent(String content) {
		// The pattern matches a backslash followed by n, so a two-character backslash-n sequence
		// in the text becomes a real line break.
		String s1 = content.replaceAll("\\\\n", "\n");
		Chunk chunk = new Chunk(s1, fFont);
		chunk.setCharacterSpacing(fCharacterSpacing);
		// Replaces any earlier content of the cell with one chunk in the current font.
		setPhrase(new Phrase(chunk));
	}
}
