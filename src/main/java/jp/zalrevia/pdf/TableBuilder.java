/*
 * Renders every table element of the XML template as an iText PdfPTable and places it on the
 * current page, either in the document flow or at absolute coordinates. addPage runs the inherited
 * processPDF, processLine, processRectangle and processImage steps first, then the tables, then
 * starts a new page. The text of a cell comes from its td content, unless the cell's id matches a
 * key in the argument map. Attributes cascade from table to row to cell through fTableDefault and
 * fRowDefault, which process refills before Cell.setAttributes reads them, so cells must be built
 * inside that loop.
 */
package jp.zalrevia.pdf;

import static jp.zalrevia.pdf.Util.getColor;
import static jp.zalrevia.pdf.Util.getSize;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TableBuilder extends PdfLayout {
	// テーブル、行のデフォルト属性
	HashMap<String, String> fTableDefault;
	/**
	 * Both maps are replaced for each table and each row in process, and only Cell.setAttributes
	 * reads them.
	 */
	HashMap<String, String> fRowDefault;

	public TableBuilder(OutputStream out) {
		super(out);
	}

	/**
	 * PDFのページを一枚作成します。
	 * 
	 * @param arg
	 *            テーブル内の文字列中の置換文字列と設定値が入ったハッシュマップ
	 */
	@Override
	public void addPage(HashMap<String, String> arg) throws IllegalStateException {
		// Each checked exception is rewrapped as an IllegalStateException that carries only its
		// message.
		try {
			processPDF();
			processLine();
			processRectangle();
			processImage();
			process(arg);
			// Ending the page here means the next addPage call draws on a fresh page.
			fDocument.newPage();
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e.getMessage());
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage());
		} catch (DocumentException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * テーブル要素を処理します。 セル内の文字列は置換文字列を含みます。置換文字列はIDによって引数から検索され、マッチするものが
	 * あれば文字列の置き換えを行います。
	 * 
	 * @param arg
	 *            テーブル内の文字列中の置換文字列と設定値が入ったハッシュマップ
	 * @throws DocumentException
	 */
	void process(HashMap<String, String> arg)
			throws DocumentException {
		NodeList nl = fTemplate.getElementsByTagName("table");
		for (int i = 0; i < nl.getLength(); i++) {
			Element t = (Element) nl.item(i);
			String colsStr = t.getAttribute("cols");
			if (colsStr.equals("")) {
				throw new IllegalStateException("cols not specified");
			}
			// A cols value that is not a number makes parseInt throw NumberFormatException.
			int cols = Integer.parseInt(colsStr);
			PdfPTable table = new PdfPTable(cols);

			// 外枠、内枠の線幅を取得、デフォルト値を設定
			float ow = getSize("0.2mm");
			// Both widths default to 0.2mm: outer applies to cell sides on the table edge, inner
			// to all other sides.
			float iw = getSize("0.2mm");
			String owStr = t.getAttribute("outer-border-width");
			if (!owStr.equals("")) {
				ow = getSize(owStr);
			}
			String iwStr = t.getAttribute("inner-border-width");
			if (!iwStr.equals("")) {
				iw = getSize(iwStr);
			}
			// マージンを設定
			String mt = t.getAttribute("margin-top");
			if (!mt.equals("")) {
				table.setSpacingBefore(getSize(mt));
			}
			String mb = t.getAttribute("margin-bottom");
			if (!mb.equals("")) {
				table.setSpacingAfter(getSize(mb));
			}
			// テーブルの位置を設定
			String ta = t.getAttribute("table-align");
			if (!ta.equals("")) {
				if (ta.equals("left")) {
					table.setHorizontalAlignment(com.itextpdf.text.Element.ALIGN_LEFT);
				} else if (ta.equals("center")) {
					table.setHorizontalAlignment(com.itextpdf.text.Element.ALIGN_CENTER);
				} else if (ta.equals("right")) {
					table.setHorizontalAlignment(com.itextpdf.text.Element.ALIGN_RIGHT);
				} else {
					throw new IllegalArgumentException("bad table-align:"+ta);
				}
			}

			// With locked width, the total width set below is used as-is, and writeSelectedRows
			// needs that total width for absolute placement.
			table.setLockedWidth(true);
			float tw = 0;
			// カラム幅
			String widths = t.getAttribute("widths");
			if (!widths.equals("")) {
				// Sizes are split on single spaces and summed, so "30mm 50mm" yields columns of
				// exactly those sizes and a table width equal to their total. iText rejects an
				// array whose length differs from cols.
				String[] sarray = widths.split(" ");
				float[] farray = new float[sarray.length];
				for (int j = 0; j < sarray.length; j++) {
					farray[j] = getSize(sarray[j]);
					tw += farray[j];
				}
				table.setWidths(farray);
			}
			// With no widths, or sizes summing to zero, the table spans the page width minus the
			// left and right margins.
			if (tw == 0) {
				tw = fDocument.getPageSize().getWidth() - fDocument.leftMargin()
						- fDocument.rightMargin();
			}
			table.setTotalWidth(tw);


			// All table attributes, cols and widths included, become cell defaults, so a table
			// font-size applies to every cell unless a row or cell overrides it.
			fTableDefault = new HashMap<String, String>();
			NamedNodeMap tda = t.getAttributes();
			for (int j = 0; j < tda.getLength(); j++) {
				Node nt = tda.item(j);
				fTableDefault.put(nt.getNodeName(), nt.getNodeValue());
			}
			NodeList tr = t.getElementsByTagName("tr");

			int nr = tr.getLength();
			// filled[row][col] marks grid slots already taken, including slots that rowspans from
			// earlier rows reach down into.
			boolean[][] filled = new boolean[nr][cols];
			// Stays true only while the first tr is handled.
			boolean isTop = true;
			for (int j = 0; j < nr; j++) {
				Element e = (Element) tr.item(j);
				// 行属性をロード
				fRowDefault = new HashMap<String, String>();
				NamedNodeMap tra = e.getAttributes();
				for (int k = 0; k < tra.getLength(); k++) {
					Node nt = tra.item(k);
					fRowDefault.put(nt.getNodeName(), nt.getNodeValue());
				}
				NodeList td = e.getElementsByTagName("td");
				for (int k = 0; k < td.getLength(); k++) {
					Element f = (Element) td.item(k);
					String text = f.getTextContent();
					String id = f.getAttribute("id");
					if (!id.equals("") && arg.get(id) != null) {
						text = arg.get(id);
					}
					Cell c = new Cell();
					String colspan = f.getAttribute("colspan");
					int ncolspan = 1;
					if (!colspan.equals("")) {
						ncolspan = Integer.parseInt(colspan);
						c.setColspan(ncolspan);
					}
					// Finds the first free column. With cols=3 and a rowspan 2 cell at column 0 in
					// row 0, filled[1][0] is true, so the first cell of row 1 starts at column 1
					// and is not a left-edge cell.
					int colIndex = 0;
					for (; colIndex < cols; colIndex++) {
						if (!filled[j][colIndex]) {
							break;
						}
					}
					boolean isLeftEnd = false;
					if (colIndex == 0) {
						isLeftEnd = true;
					}
					boolean isRightEnd = false;
					// A cell is a right-edge cell only when its span ends exactly at the last
					// column.
					if (colIndex + ncolspan == cols) {
						isRightEnd = true;
					}

					int nrowspan = 1;
					String rowspan = f.getAttribute("rowspan");
					if (!rowspan.equals("")) {
						nrowspan = Integer.parseInt(rowspan);
						c.setRowspan(nrowspan);
					}
					// A rowspan past the last row, or a colspan past cols, throws
					// ArrayIndexOutOfBoundsException here.
					for (int l = 0; l < nrowspan; l++) {
						for (int m = 0; m < ncolspan; m++) {
							filled[j + l][colIndex + m] = true;
						}
					}
					boolean isBottomEnd = false;
					// A cell is a bottom-edge cell when its rowspan reaches the last tr.
					if (j + nrowspan == nr)
						isBottomEnd = true;

					// 表のセルの線の幅を設定
					c.setBorderWidthLeft(iw);
					// All sides start at the inner width, and edge sides then take the outer
					// width. setAttributes runs afterwards, so border-width attributes from the
					// table, row or cell override both.
					c.setBorderWidthRight(iw);
					c.setBorderWidthTop(iw);
					c.setBorderWidthBottom(iw);
					if (isTop) {
						c.setBorderWidthTop(ow);
					}
					if (isLeftEnd) {
						c.setBorderWidthLeft(ow);
					}
					if (isRightEnd) {
						c.setBorderWidthRight(ow);
					}
					if (isBottomEnd) {
						c.setBorderWidthBottom(ow);
					}
					// Attributes come before content because setContent builds the chunk from the
					// font and character spacing that setAttributes sets.
					c.setAttributes(f);
					c.setContent(text);
					table.addCell(c);
				}
				isTop = false;
			}
			if (t.getAttribute("position").equals("absolute")) {
				if(t.getAttribute("left").equals("") || t.getAttribute("top").equals("")) {
					throw new IllegalArgumentException("left and top must be set for absolute position table");
				}
				float left = getSize(t.getAttribute("left"));
				// The top offset is measured from the page top and converted to PDF's
				// bottom-origin y. A page height of 842 and top 72 give y 770. Rows 0 to -1 means
				// all rows, drawn outside the flow and margins.
				float top = fDocument.getPageSize().getHeight()
						- getSize(t.getAttribute("top"));
				table.writeSelectedRows(0, -1, left, top, fDirectContent);
			} else {
				// 表をDocumentに加える
				fDocument.add(table);
			}
		}
	}

	/**
	 * テーブルのセルを表すクラスです。セルの属性をセットするメソッドなどを提供します。
	 */
	class Cell extends PdfPCell {
		/**
		 * Merged attributes: cell values overwrite row values, which overwrite table values.
		 */
		HashMap<String, String> attributes = new HashMap<String, String>();
		/**
		 * Defaults to the "明朝" base font at size 12.
		 */
		Font f = new Font(FontManager.getBaseFont("明朝"), 12);
		float fontSize = 12;
		float fLineHeight = 1.0f;
		float fCharacterSpacing = 0;

		/**
		 * XMLノードの属性から値を取得し、自身にセットします。
		 * 
		 * @param e
		 *            XMLノード
		 */
		void setAttributes(Element e) {
			// Copy order sets precedence: table first, then row, then the cell's own attributes.
			attributes.putAll(fTableDefault);
			attributes.putAll(fRowDefault);
			NamedNodeMap na = e.getAttributes();
			for (int j = 0; j < na.getLength(); j++) {
				Node n = na.item(j);
				attributes.put(n.getNodeName(), n.getNodeValue());
			}
			String minHeight = attributes.get("min-height");
			if (minHeight != null) {
				setMinimumHeight(getSize(minHeight));
			}
			String height = attributes.get("height");
			if (height != null) {
				setFixedHeight(getSize(height));
			}
			// Unrecognised values are ignored here, while table-align throws on them.
			String alignH = attributes.get("align-h");
			if (alignH != null) {
				if (alignH.equals("center")) {
					setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
				} else if (alignH.equals("right")) {
					setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
				} else if (alignH.equals("left")) {
					setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
				}
			}
			String alignV = attributes.get("align-v");
			if (alignV != null) {
				if (alignV.equals("middle")) {
					setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
				} else if (alignV.equals("bottom")) {
					setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
				} else if (alignV.equals("top")) {
					setVerticalAlignment(PdfPCell.ALIGN_TOP);
				}
			}
			String fontFamily = attributes.get("font-family");
			if (fontFamily != null) {
				// The new font keeps the current fontSize. It is created before style and size are
				// applied, so both still take effect on it.
				f = new Font(FontManager.getBaseFont(fontFamily), fontSize);
			}
			String fontStyle = attributes.get("font-style");
			if (fontStyle != null) {
				f.setStyle(fontStyle);
			}
			String fsz = attributes.get("font-size");
			if (fsz != null) {
				fontSize = getSize(fsz);
				f.setSize(fontSize);
			}
			String color = attributes.get("font-color");
			if (color != null) {
				f.setColor(getColor(color));
			}
			String bgcolor = attributes.get("background-color");
			if (bgcolor != null) {
				setBackgroundColor(getColor(bgcolor));
			}
			// border-width sets all four sides, and the side-specific attributes below can then
			// override single sides.
			String bw = attributes.get("border-width");
			if (bw != null) {
				setBorderWidthTop(getSize(bw));
				setBorderWidthBottom(getSize(bw));
				setBorderWidthLeft(getSize(bw));
				setBorderWidthRight(getSize(bw));
			}
			String bwtop = attributes.get("border-width-top");
			if (bwtop != null) {
				setBorderWidthTop(getSize(bwtop));
			}
			String bwbottom = attributes.get("border-width-bottom");
			if (bwbottom != null) {
				setBorderWidthBottom(getSize(bwbottom));
			}
			String bwleft = attributes.get("border-width-left");
			if (bwleft != null) {
				setBorderWidthLeft(getSize(bwleft));
			}
			String bwright = attributes.get("border-width-right");
			if (bwright != null) {
				setBorderWidthRight(getSize(bwright));
			}

			// border-color sets every side, then per-side colours override it.
			String bc = attributes.get("border-color");
			if (bc != null) {
				setBorderColor(getColor(bc));
			}
			String bcleft = attributes.get("border-color-left");
			if (bcleft != null) {
				setBorderColorLeft(getColor(bcleft));
			}
			String bcright = attributes.get("border-color-right");
			if (bcright != null) {
				setBorderColorRight(getColor(bcright));
			}
			String bctop = attributes.get("border-color-top");
			if (bctop != null) {
				setBorderColorTop(getColor(bctop));
			}
			String bcbottom = attributes.get("border-color-bottom");
			if (bcbottom != null) {
				setBorderColorBottom(getColor(bcbottom));
			}

			// padding sets all four sides, and padding-left, -right, -top and -bottom refine it.
			String padding = attributes.get("padding");
			if (padding != null) {
				setPadding(getSize(padding));
			}
			String paddingleft = attributes.get("padding-left");
			if (paddingleft != null) {
				setPaddingLeft(getSize(paddingleft));
			}
			String paddingright = attributes.get("padding-right");
			if (paddingright != null) {
				setPaddingRight(getSize(paddingright));
			}
			String paddingtop = attributes.get("padding-top");
			if (paddingtop != null) {
				setPaddingTop(getSize(paddingtop));
			}
			String paddingbottom = attributes.get("padding-bottom");
			if (paddingbottom != null) {
				setPaddingBottom(getSize(paddingbottom));
			}
			String rotation = attributes.get("rotation");
			if (rotation != null) {
				// iText rotates counterclockwise in multiples of 90, so left is 90 and right is
				// 270.
				if (rotation.equals("left")) {
					setRotation(90);
				} else if (rotation.equals("right")) {
					setRotation(270);
				} else if (rotation.equals("up")) {
					setRotation(0);
				} else if (rotation.equals("down")) {
					setRotation(180);
				}
			}
			String line_height = attributes.get("line-height");

			// line-height is a plain multiplier, not a size: setLeading(0, 1.5) gives 18pt leading
			// for a 12pt font.
			if(line_height != null){
				setLeading(0, Float.parseFloat(line_height));
			}
			String character_spacing = attributes.get("character-spacing");
			if(character_spacing != null){
				fCharacterSpacing = getSize(character_spacing);
			}

		}

		/**
		 * セルの内容になる文字列をセットします。セットはPhraseクラスなどを介して行います。
		 * 
		 * @param text
		 *            セルの文字列
		 */
		void setContent(String text) {
			// The pattern matches the two characters backslash and n, so template text can write
			// \n to get a line break.
			String s = text.replaceAll("\\\\n", "\n");
			Chunk c = new Chunk(s, f);
			// Spacing is applied to the single chunk that holds the whole cell text.
			c.setCharacterSpacing(fCharacterSpacing);
			this.setPhrase(new Phrase(c));
		}
	}

}
