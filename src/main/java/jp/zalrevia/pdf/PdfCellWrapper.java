/*
 * Wraps an iText table cell with two CJK fonts (HeiseiMin-W3 and HeiseiKakuGo-W5) and a family
 * name that picks one of them when text is set. setAttributes turns a DOM attribute map into font
 * settings and cell layout calls. setString then builds the cell phrase with the font chosen at
 * that moment, so family, size, style and colour must be set before the text. getCopy lets callers
 * cascade settings from a table default to a row and then to each cell.
 */
package jp.zalrevia.pdf;

import com.lowagie.text.Chunk;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;

import java.awt.Color;

import org.w3c.dom.NamedNodeMap;

class PdfCellWrapper extends PdfPCell
{
	/**
	 * Every size, colour and style change is applied to both fonts, so either can be picked later;
	 * getCopy reads these settings back from fontM alone.
	 */
	Font fontM;
	Font fontG;
	
	/**
	 * setString accepts only "明朝" (selects fontM) and "ゴシック" (selects fontG); any other value is
	 * stored here without complaint and fails only when text is set.
	 */
	String strFontFamily = "明朝";
	
	PdfCellWrapper() throws Exception
	{
		// Each cell builds its own Font objects, so size or colour changes on one cell never reach
		// another; UniJIS-UCS2-H is the horizontal Unicode CMap and false means the font is not
		// embedded.
		this.fontG = new Font(BaseFont.createFont("HeiseiKakuGo-W5", "UniJIS-UCS2-H", false));
		this.fontM = new Font(BaseFont.createFont("HeiseiMin-W3", "UniJIS-UCS2-H", false));
	}
	
	void setFontFamily(String fontFamily)
	{
		strFontFamily = fontFamily;
	}

	void setFontSize(float size)
	{
		fontM.setSize(size);
		fontG.setSize(size);
	}
	
	void setFontColor(Color color)
	{
		fontM.setColor(color);
		fontG.setColor(color);
	}
	
	/**
	 * The string form lets iText parse a style name taken from markup; getCopy uses the int
	 * overload below to carry over the style already parsed.
	 */
	void setFontStyle(String style)
	{
		fontM.setStyle(style);
		fontG.setStyle(style);
	}
	void setFontStyle(int style)
	{
		fontM.setStyle(style);
		fontG.setStyle(style);
	}
	void setString(String str) throws Exception
	{
		Font font;
		// The family is resolved here rather than in setFontFamily, so the order of font
		// attributes in setAttributes does not matter.
		if ( strFontFamily.equals("明朝") )
		{
			font = fontM;
		}
		else if ( strFontFamily.equals("ゴシック") )
		{
			font = fontG;
		}
		else
		{
			throw new Exception("font family name not match;");
		}
		// The regex matches a literal backslash followed by n, so markup text "A\nB" written with
		// those two characters becomes the lines A and B; split drops trailing empty pieces.
		String[] aryStr = str.split("\\\\n");
		Phrase phrase = new Phrase("",font);
		for ( int i=0;i<aryStr.length;i++ )
		{
			// Every piece, including the last, is followed by a newline, so "A\nB" yields A,
			// newline, B, newline.
			phrase.add( new Chunk(aryStr[i]) );
			phrase.add("\n");
		}
		// Replaces any phrase the cell held before.
		super.setPhrase(phrase);
	}
	
	/**
	 * Applies attributes in map order. Names not listed here, such as the table-only cols, fall
	 * through every branch and are ignored. Lengths go through PdfUtil.getSize and throw on any
	 * unit other than pt or mm, and colours must be written as #RRGGBB.
	 */
	void setAttributes(NamedNodeMap attributes) throws Exception
	{
		for ( int i=0;i< attributes.getLength();i++  )
		{
			String strName = attributes.item(i).getNodeName(); 
			String strValue = attributes.item(i).getNodeValue();
			if ( strName.equals("font-family") )
			{
				setFontFamily(strValue);
			}
			else if ( strName.equals("font-size") )
			{
				setFontSize( PdfUtil.getSize(strValue) );
			}
			else if ( strName.equals("font-color") )
			{
				setFontColor( PdfUtil.getColor(strValue) );
			}
			else if ( strName.equals("font-style") )
			{
				setFontStyle(strValue);
			}
			else if ( strName.equals("align-h") )
			{
				super.setHorizontalAlignment(PdfUtil.getAlign(strValue));
			}
			else if ( strName.equals("align-v") )
			{
				super.setVerticalAlignment(PdfUtil.getAlign(strValue));
			}
			else if ( strName.equals("height") )
			{
				super.setMinimumHeight(PdfUtil.getSize(strValue));
			}
			else if ( strName.equals("padding") )
			{
				// The shorthand sets all four sides; getCopy carries it on through the four
				// per-side values.
				super.setPadding(PdfUtil.getSize(strValue));
			}
			else if ( strName.equals("padding-left") )
			{
				super.setPaddingLeft(PdfUtil.getSize(strValue));
			}
			else if ( strName.equals("padding-right") )
			{
				super.setPaddingRight(PdfUtil.getSize(strValue));
			}
			else if ( strName.equals("padding-top") )
			{
				super.setPaddingTop(PdfUtil.getSize(strValue));
			}
			else if ( strName.equals("padding-bottom") )
			{
				super.setPaddingBottom(PdfUtil.getSize(strValue));
			}
			else if ( strName.equals("lotation") )
			{
			}
			else if ( strName.equals("background-color") )
			{
				super.setBackgroundColor(PdfUtil.getColor(strValue));
			}
			else if ( strName.equals("border") )
			{
			}
			else if ( strName.equals("border-color") )
			{
				super.setBorderColor(PdfUtil.getColor(strValue));
			}
			else if ( strName.equals("border-color-left") )
			{
				super.setBorderColorLeft(PdfUtil.getColor(strValue));
			}
			else if ( strName.equals("border-color-right") )
			{
				super.setBorderColorRight(PdfUtil.getColor(strValue));
			}
			else if ( strName.equals("border-color-top") )
			{
				super.setBorderColorTop(PdfUtil.getColor(strValue));
			}
			else if ( strName.equals("border-color-bottom") )
			{
				super.setBorderColorBottom(PdfUtil.getColor(strValue));
			}
			else if ( strName.equals("border-width") )
			{
				super.setBorderWidth(PdfUtil.getSize(strValue));
			}
			else if ( strName.equals("border-width-left") )
			{
				super.setBorderWidthLeft(PdfUtil.getSize(strValue));
			}
			else if ( strName.equals("border-width-right") )
			{
				super.setBorderWidthRight(PdfUtil.getSize(strValue));
			}
			else if ( strName.equals("border-width-top") )
			{
				super.setBorderWidthTop(PdfUtil.getSize(strValue));
			}
			else if ( strName.equals("border-width-bottom") )
			{
				super.setBorderWidthBottom(PdfUtil.getSize(strValue));
			}
		}
	}
	
	/**
	 * 自身のコピーを返す。データ以外のコピーであることに注意！
	 */
	PdfCellWrapper getCopy() throws Exception
	{
		// Only layout, border and font settings are carried over. Colspan is not, so each copy
		// keeps the span of a new cell until processColumn sets it again.
		PdfCellWrapper cell = new PdfCellWrapper();
		cell.setHorizontalAlignment( super.getHorizontalAlignment() );
		cell.setVerticalAlignment( super.getVerticalAlignment() );
		cell.setMinimumHeight(super.getMinimumHeight());
		cell.setPaddingLeft(super.getPaddingLeft());
		cell.setPaddingRight(super.getPaddingRight());
		cell.setPaddingTop(super.getPaddingTop());
		cell.setPaddingBottom(super.getPaddingBottom());
		cell.setRotation(super.getRotation());
		cell.setBackgroundColor(super.backgroundColor());
		// border() returns the bitmask of drawn sides, so the copy shows the same edges.
		cell.setBorder(super.border());
		cell.setBorderColorLeft(super.getBorderColorLeft());
		cell.setBorderColorRight(super.getBorderColorRight());
		cell.setBorderColorTop(super.getBorderColorTop());
		cell.setBorderColorBottom(super.getBorderColorBottom());
		cell.setBorderWidthLeft(super.getBorderWidthLeft());
		cell.setBorderWidthRight(super.getBorderWidthRight());
		cell.setBorderWidthTop(super.getBorderWidthTop());
		cell.setBorderWidthBottom(super.getBorderWidthBottom());

		cell.setFontFamily(strFontFamily);
		// Size, style and colour are read from fontM only; the setters keep fontG equal, so this
		// covers both fonts.
		cell.setFontSize(this.fontM.size());
		cell.setFontStyle(this.fontM.style());
		cell.setFontColor(this.fontM.color());
		
		return cell;
	}
}
