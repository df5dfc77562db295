package jp.zalrevia.pdf;

import static jp.zalrevia.pdf.TestPdf.content;
import static jp.zalrevia.pdf.TestPdf.fonts;
import static jp.zalrevia.pdf.TestPdf.make;
import static jp.zalrevia.pdf.TestPdf.text;
import static jp.zalrevia.pdf.TestPdf.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * img, rect, line, pdf の描画と font の登録
 */
class DrawingTest {
	static final String DEJAVU = "/usr/share/fonts/truetype/dejavu";

	@Test
	void drawsImagesRectanglesLinesAndAnImportedPage(@TempDir Path dir) throws Exception {
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("a.png").toFile());
		ParagraphLayout imported = new ParagraphLayout(new FileOutputStream(dir.resolve("in.pdf").toFile()));
		imported.setTemplate(xml("<template><p>Imported</p></template>"));
		imported.addPage();
		imported.close();

		PdfReader reader = make(TableLayout::new, """
				<template size="A5">
					<img src="a.png" path="%s" left="10mm" top="10mm" width="20mm"/>
					<img id="logo" src="a.png" left="50mm" top="10mm" height="5mm" background="true"/>
					<rect left="10mm" top="50mm" width="30mm" height="20mm" color="#FF0000" border-width="2pt"/>
					<line from="10mm 100mm" to="100mm 100mm" width="1.5pt" color="blue"/>
					<pdf src="in.pdf" path="%s" top="100mm"/>
				</template>""".formatted(dir, dir), layout -> {
			layout.setImagePath(dir.toString());
			layout.setAttribute("logo", "height", "20mm");
			layout.addPage();
			// 上書きを外した次のページはテンプレートどおり
			layout.removeAttribute("logo", "height");
			layout.addPage();
		});
		String content = content(reader, 1);
		// 幅だけ、高さだけの指定は縦横比を保つ (20x10 の画像)
		assertTrue(content.contains("56.69 0 0 28.35 "), content);
		assertTrue(content.contains("113.39 0 0 56.69 "), content);
		assertTrue(content(reader, 2).contains("28.35 0 0 14.17 "), content(reader, 2));
		assertTrue(content.contains("2 w") && content.contains("1 0 0 rg") && content.contains(" re"), content);
		assertTrue(content.contains("1.5 w") && content.contains("0 0 1 RG"), content);
		PdfDictionary xobjects = reader.getPageResources(1).getAsDict(PdfName.XOBJECT);
		int images = 0;
		for (PdfName key : xobjects.getKeys()) {
			images += PdfName.IMAGE.equals(xobjects.getAsStream(key).getAsName(PdfName.SUBTYPE)) ? 1 : 0;
		}
		assertEquals(2, images);
		assertTrue(text(reader, 1).contains("Imported"));
	}

	@Test
	void registeredFontsAreEmbeddedFromTheirPathOrTheFontPath() throws Exception {
		PdfReader reader = make(ParagraphLayout::new, "<template><font family=\"sans\" path=\"" + DEJAVU
				+ "\" file=\"DejaVuSans.ttf\"/><p font-family=\"sans\">Sans</p></template>", layout -> layout.addPage());
		assertTrue(fonts(reader, 1).contains("DejaVuSans"));
		PdfDictionary font = reader.getPageResources(1).getAsDict(PdfName.FONT);
		font = font.getAsDict(font.getKeys().iterator().next());
		assertTrue(font.getAsDict(PdfName.FONTDESCRIPTOR).contains(PdfName.FONTFILE2));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ParagraphLayout layout = new ParagraphLayout(out);
		layout.setFontPath(DEJAVU);
		layout.setTemplate(xml("<template><font family=\"serif\" file=\"DejaVuSerif.ttf\"/><p font-family=\"serif\">Serif</p></template>"));
		layout.addPage();
		layout.close();
		assertTrue(fonts(new PdfReader(out.toByteArray()), 1).contains("DejaVuSerif"));
	}
}
