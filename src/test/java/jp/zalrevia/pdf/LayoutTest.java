package jp.zalrevia.pdf;

import static jp.zalrevia.pdf.TestPdf.fonts;
import static jp.zalrevia.pdf.TestPdf.make;
import static jp.zalrevia.pdf.TestPdf.text;
import static jp.zalrevia.pdf.TestPdf.textIn;
import static jp.zalrevia.pdf.TestPdf.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * TableLayout, ParagraphLayout, ページ番号とヘッダ, 用紙サイズ
 */
class LayoutTest {
	static final float MM = 72 / 25.4f;

	@Test
	void tableLayoutWritesAPageForEachDataSet(@TempDir Path dir) throws Exception {
		Path template = dir.resolve("table.xml");
		Files.writeString(template, """
				<template size="A4">
					<table cols="2"><tr><td>item</td><td id="item">-</td></tr></table>
					<table cols="1" widths="50mm" position="absolute" left="100mm" top="200mm">
						<tr><td id="note">-</td></tr>
					</table>
				</template>""");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TableLayout layout = new TableLayout(out);
		layout.setTemplateFile(template.toFile());
		layout.setData("item", "Apple");
		layout.setData("note", "first");
		layout.addPage();
		layout.setData("item", "Orange");
		layout.setData("note", "second");
		layout.addPage();
		layout.close();

		PdfReader reader = new PdfReader(out.toByteArray());
		assertEquals(2, reader.getNumberOfPages());
		assertTrue(text(reader, 1).contains("item Apple"));
		assertTrue(text(reader, 2).contains("item Orange"));
		float top = reader.getPageSize(1).getHeight() - 200 * MM;
		assertEquals("first", textIn(reader, 1, 100 * MM, top - 20, 150 * MM, top));
		assertEquals("second", textIn(reader, 2, 100 * MM, top - 20, 150 * MM, top));
	}

	@Test
	void attributesSetFromCodeOverrideTheTemplate() throws Exception {
		String template = "<template><table cols=\"1\"><tr><td id=\"c\">x</td></tr></table></template>";
		assertTrue(fonts(make(TableLayout::new, template, layout -> {
			layout.setAttribute("c", "font-family", "ゴシック");
			layout.addPage();
		}), 1).contains("HeiseiKakuGo-W5"));
		assertFalse(fonts(make(TableLayout::new, template, layout -> {
			layout.setAttribute("c", "font-family", "ゴシック");
			layout.removeAttribute("c", "font-family");
			layout.addPage();
		}), 1).contains("HeiseiKakuGo-W5"));
		assertTrue(fonts(make(TableLayout::new, template, layout -> {
			layout.setAttributes(gothic("c"));
			layout.addPage();
		}), 1).contains("HeiseiKakuGo-W5"));
		assertFalse(fonts(make(TableLayout::new, template, layout -> {
			layout.setAttributes(gothic("c"));
			layout.clearAttributes();
			layout.addPage();
		}), 1).contains("HeiseiKakuGo-W5"));
	}

	static HashMap<String, HashMap<String, String>> gothic(String id) {
		HashMap<String, HashMap<String, String>> attributes = new HashMap<String, HashMap<String, String>>();
		attributes.put(id, new HashMap<String, String>());
		attributes.get(id).put("font-family", "ゴシック");
		return attributes;
	}

	@Test
	void paragraphLayoutFlowsPlacesAndWritesVertically() throws Exception {
		PdfReader reader = make(ParagraphLayout::new, """
				<template size="A4">
					<p id="body">placeholder</p>
					<p position="absolute" left="100mm" top="100mm" width="50mm" height="20mm">Fixed</p>
					<p position="absolute" vertical="true" left="150mm" top="150mm" height="50mm">縦書き</p>
				</template>""", layout -> {
			layout.setData("body", "Hello");
			layout.addPage();
		});
		String text = text(reader, 1);
		assertTrue(text.contains("Hello") && !text.contains("placeholder"), text);
		float top = reader.getPageSize(1).getHeight() - 100 * MM;
		assertEquals("Fixed", textIn(reader, 1, 100 * MM, top - 20, 150 * MM, top));
		assertTrue(fonts(reader, 1).contains("HeiseiMin-W3-UniJIS-UCS2-V"));
		assertTrue(text.contains("縦"), text);
	}

	@Test
	void pageNumbersCountFromTheSetNumberAndHeadersRepeat() throws Exception {
		PdfReader reader = make(TableLayout::new, """
				<template size="A5">
					<page position="bottom-right" text-before="p." text-after="/"/>
					<page-header position="top-left" text-before="[" text-after="]"/>
					<table cols="1"><tr><td>body</td></tr></table>
				</template>""", layout -> {
			layout.setPageNumber(5);
			layout.setPageHeaderText("見積一覧");
			layout.addPage();
			layout.addPage();
		});
		assertEquals(2, reader.getNumberOfPages());
		for (int page = 1; page <= 2; page++) {
			Rectangle size = reader.getPageSize(page);
			assertEquals("[見積一覧]", textIn(reader, page, 0, size.getHeight() - 15 * MM, 60 * MM, size.getHeight()));
			assertEquals("p." + (page + 4) + "/", textIn(reader, page, size.getWidth() - 40 * MM, 0, size.getWidth(), 10 * MM));
		}
	}

	@Test
	void pageSizesAndMarginsComeFromTheTemplate() throws Exception {
		PdfReader reader = make(ParagraphLayout::new, "<template size=\"A5L\" margin-left=\"50mm\"><p>Left</p></template>",
				layout -> layout.addPage());
		assertEquals(210 * MM, reader.getPageSize(1).getWidth(), 0.1);
		assertEquals(148 * MM, reader.getPageSize(1).getHeight(), 0.1);
		assertEquals("", textIn(reader, 1, 0, 0, 49 * MM, 148 * MM));
		assertEquals("Left", textIn(reader, 1, 49 * MM, 0, 100 * MM, 148 * MM));

		reader = make(ParagraphLayout::new, "<template size=\"100mm 50mm\"><p>x</p></template>", layout -> layout.addPage());
		assertEquals(100 * MM, reader.getPageSize(1).getWidth(), 0.1);
		assertEquals(50 * MM, reader.getPageSize(1).getHeight(), 0.1);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PdfDocumentWrapper wrapper = new PdfDocumentWrapper();
		wrapper.setElement(xml("<document size=\"A4L\"><table cols=\"1\" widths=\"1\"><tr><td>x</td></tr></table></document>"));
		wrapper.setOutputStream(out);
		wrapper.process();
		Rectangle landscape = new PdfReader(out.toByteArray()).getPageSize(1);
		assertEquals(297 * MM, landscape.getWidth(), 0.1);
		assertEquals(210 * MM, landscape.getHeight(), 0.1);
		assertEquals(72, PdfUtil.getSize("25.4mm"), 0.01);
	}
}
