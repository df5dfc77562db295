/*
 * Renders every p element of the loaded template into the PDF, in document order. Per call, data
 * replaces an element's text by id, and fExtraAttributes adds or overrides attributes on a copy of
 * the element. Elements with position absolute are drawn at fixed coordinates on the direct
 * content, horizontally through ColumnText or vertically through VerticalText; the others join the
 * document's normal flow as Paragraphs. Afterwards, a data key that matched no p id causes an
 * exception.
 */
package jp.zalrevia.pdf;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.VerticalText;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParagraphLayout extends PdfLayout {
	public ParagraphLayout(OutputStream os) {
		super(os);
	}

	@Override
	void process(HashMap<String,String> data) throws DocumentException {
		// getElementsByTagName finds p elements at any depth, in document order, which is also the
		// render order.
		NodeList children = fTemplate.getElementsByTagName("p");

		ArrayList<String> existInData = new ArrayList<String>();

		for (int i = 0; i < children.getLength(); i++) {
			Element element = (Element)children.item(i);

			float fontSize = 12f;
			int alignH = com.itextpdf.text.Element.ALIGN_LEFT;
			float characterSpacing = 0f;
			float leading = -1f;
			float marginTop = 0f;
			float marginBottom = 0f;
			// Strips each line break followed by one or more tabs, the template's own indentation:
			// "Hello\n\t\tworld" becomes "Helloworld"; a line break with no tab after it stays.
			String text = element.getTextContent().replaceAll("\\n\t+", "");

			String id = element.getAttribute("id");
			if(!id.equals("")){
				// Recorded before the lookup, so the final check accepts this id even when data
				// holds no value for it.
				existInData.add(id);
				
				String newValue = data.get(id);
				if(newValue != null){
					text = newValue;
				}

				// Every attribute read below comes from the element after these overrides, so
				// extra attributes win over the template's values.
				HashMap<String,String> extraAttributes = fExtraAttributes.get(id);
				if(extraAttributes != null){
					element = (Element)element.cloneNode(true); // テンプレートは書き換えない
					Iterator<Map.Entry<String,String>> it = extraAttributes.entrySet().iterator();
					while(it.hasNext()){
						Map.Entry<String,String> me = it.next();
						element.setAttribute(me.getKey(), me.getValue());
					}
				}
			}

			String fontFamily = "default";
			
			String fontFamilyTemp = element.getAttribute("font-family");
			if(!fontFamilyTemp.equals("")){
				fontFamily = fontFamilyTemp;
			}
			String fontSizeStr = element.getAttribute("font-size");
			if(!fontSizeStr.equals("")){
				fontSize = Util.getSize(fontSizeStr);
			}
			String alignHStr = element.getAttribute("align-h");
			if(alignHStr.equals("center")){
				alignH = com.itextpdf.text.Element.ALIGN_CENTER;
			} else if(alignHStr.equals("right")){
				alignH = com.itextpdf.text.Element.ALIGN_RIGHT;
			}
			String characterSpacingStr = element.getAttribute("character-spacing");
			if(!characterSpacingStr.equals("")){
				characterSpacing = Util.getSize(characterSpacingStr);
			}
			String leadingStr = element.getAttribute("line-spacing");
			if(!leadingStr.equals("")){
				// line-spacing is added to the font size: a 12-point font with 6 points of
				// line-spacing gives a leading of 18, equal to the 1.5 times default.
				leading = fontSize + Util.getSize(leadingStr);
			}else {
				// ★行間(デフォルト設定値：1.5)基本leadingを設定する。
				leading = (float) (fontSize *1.5);
			}
			String marginTopStr = element.getAttribute("margin-top");
			if(!marginTopStr.equals("")){
				marginTop = Util.getSize(marginTopStr);
			}
			String marginBottomStr = element.getAttribute("margin-bottom");
			if(!marginBottomStr.equals("")){
				marginBottom = Util.getSize(marginBottomStr);
			}
			BaseColor color = BaseColor.BLACK;
			String fontColor = element.getAttribute("font-color");
			if(!fontColor.equals("")){
				color = Util.getColor(fontColor);
			}
			int style = Font.NORMAL;
			String fontStyle = element.getAttribute("font-style");
			if(!fontStyle.equals("")){
				if(fontStyle.equals("normal")){
					style = Font.NORMAL;
				} else if(fontStyle.equals("bold")){
					style = Font.BOLD;
				} else if(fontStyle.equals("italic")){
					style = Font.ITALIC;
				} else if(fontStyle.equals("bold-italic")){
					style = Font.BOLDITALIC;
				} else {
					throw new IllegalArgumentException("not supported font-style:" + fontStyle);
				}
			}

			boolean setAbsolutePositionFlag = false;
			String position = element.getAttribute("position");
			if(position.equals("absolute")){
				setAbsolutePositionFlag = true;
			}

			if(setAbsolutePositionFlag){//絶対値指定の場合
				float top = 0;
				float left = fDocument.leftMargin();
				String topStr = element.getAttribute("top");
				if(!topStr.equals("")){
					// top is measured down from the page's top edge and turned into a y measured
					// up from the bottom: on an 842-point page, top 100 gives y 742. Without it,
					// top stays 0, the bottom edge.
					top = fDocument.getPageSize().getHeight() - Util.getSize(topStr);
				}
				String leftStr = element.getAttribute("left");
				if(!leftStr.equals("")){
					left = Util.getSize(leftStr);
				}

				// By default the box runs from left to the right margin.
				float width = fDocument.getPageSize().getWidth() - left - fDocument.rightMargin();

				String verticalStr = element.getAttribute("vertical");
				if(verticalStr.equals("true")){
					BaseFont bf = FontManager.getBaseFontV(fontFamily);
					Font font = new Font(bf, fontSize);
					font.setColor(color);
					font.setStyle(style);

					// height defaults to top, so the text area reaches from top down to y 0.
					float height = top;
					String heightStrV = element.getAttribute("height");
					if(!heightStrV.equals("")){
						height = Util.getSize(heightStrV);
					}

					// The vertical path uses the vertical-writing base font, ignores width,
					// align-h and character-spacing, and is limited to 100 lines.
					VerticalText vt = new VerticalText(fDirectContent);

					vt.setOrigin(left, top);
					vt.setHeight(height);
					vt.setMaxLines(100);
					vt.setLeading(leading);
					vt.addText(new Chunk(text,font));
					vt.go();
				} else {
					String widthStrH = element.getAttribute("width");
					if(!widthStrH.equals("")){
						width = Util.getSize(widthStrH);
					}

					float height = top;
					String heightStr = element.getAttribute("height");
					if(!heightStr.equals("")){
						height = Util.getSize(heightStr);
					}

					BaseFont bf = FontManager.getBaseFont(fontFamily);
					Font font = new Font(bf, fontSize);
					font.setColor(color);
					font.setStyle(style);
					Chunk c = new Chunk(text, font);
					c.setCharacterSpacing(characterSpacing);
					ColumnText ct = new ColumnText(fDirectContent);
					ct.setAlignment(alignH);
					ct.addText(c);
					// Lower-left corner (left, top - height), upper-right corner (left + width,
					// top).
					ct.setSimpleColumn(left, top - height, left + width, top);
						
					if (leading != -1f) {
						ct.setLeading(leading);
					}

					ct.go();
				}

			} else {//位置は来た順番
				// Flowing paragraphs follow the previous content, with margin-top and
				// margin-bottom becoming spacing before and after.
				BaseFont bf = FontManager.getBaseFont(fontFamily);
				Font font = new Font(bf, fontSize);
				font.setColor(color);
				font.setStyle(style);

				Chunk c = new Chunk(text, font);
				c.setCharacterSpacing(characterSpacing);
				Paragraph p = new Paragraph(c);
				String indentLeft = element.getAttribute("left-indent");
				if(!indentLeft.equals("")){
					p.setIndentationLeft(Util.getSize(indentLeft));
				}
				String indentRight = element.getAttribute("right-indent");
				if(!indentRight.equals("")){
					p.setIndentationRight(Util.getSize(indentRight));
				}
				p.setAlignment(alignH);
				p.setLeading(leading);
				p.setSpacingBefore(marginTop);
				p.setSpacingAfter(marginBottom);
				
				fDocument.add(p);
			}
		}

		// Runs only after all elements are drawn, so a stray key throws once the content has
		// already been added to the document.
		Set<String> dataKeys = data.keySet();
		for(String key : dataKeys){
			if(!existInData.contains(key)){
				throw new IllegalArgumentException("id not found:" + key);
			}
		}
	}
}
