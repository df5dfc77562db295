package jp.zalrevia.pdf;

import static jp.zalrevia.pdf.TestPdf.fonts;
import static jp.zalrevia.pdf.TestPdf.make;
import static jp.zalrevia.pdf.TestPdf.segments;
import static jp.zalrevia.pdf.TestPdf.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itextpdf.text.pdf.PdfReader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

class TableBuilderTest {
	@Test
	void addPageFillsTheCellsWithOuterBordersOnTheTableEdges() throws Exception {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("b", "Bee");
		values.put("c", "Sea");
		PdfReader reader = make(TableBuilder::new, """
				<template size="A6">
					<table cols="3" inner-border-width="0.5pt" outer-border-width="3pt">
						<tr><td rowspan="2">A</td><td id="b" colspan="2">-</td></tr>
						<tr><td id="c">-</td><td id="d" font-family="ゴシック">-</td></tr>
					</table>
				</template>""", layout -> layout.addPage(values));
		assertEquals(1, reader.getNumberOfPages());
		String text = text(reader, 1);
		assertTrue(text.contains("A Bee") && text.contains("Sea -"), text);
		assertTrue(fonts(reader, 1).contains("HeiseiKakuGo-W5"));

		// 外枠は outer-border-width、内側の罫線は inner-border-width
		List<float[]> segments = segments(reader, 1);
		float minX = Float.MAX_VALUE, maxX = -1, minY = Float.MAX_VALUE, maxY = -1;
		for (float[] s : segments) {
			minX = Math.min(minX, Math.min(s[0], s[2]));
			maxX = Math.max(maxX, Math.max(s[0], s[2]));
			minY = Math.min(minY, Math.min(s[1], s[3]));
			maxY = Math.max(maxY, Math.max(s[1], s[3]));
		}
		assertEquals(16, segments.size()); // 4セル x 4辺
		for (float[] s : segments) {
			float at = s[0] == s[2] ? s[0] : s[1];
			boolean outer = s[0] == s[2] ? at - minX < 2 || maxX - at < 2 : at - minY < 2 || maxY - at < 2;
			assertEquals(outer ? 3 : 0.5, s[4], 0.01, Arrays.toString(s));
		}
	}
}
