package jp.zalrevia.pdf;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.BaseFont;

import java.io.IOException;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class FontManager {

	HashMap<String, BaseFont> fBaseFonts = new HashMap<String, BaseFont>();
	HashMap<String, BaseFont> fBaseFontsV = new HashMap<String, BaseFont>();
	String fDefaultFontPath;
	
	FontManager() {
		try {
			fBaseFonts.put("Times", BaseFont.createFont("Times-Roman", "Cp1252", false));
			fBaseFonts.put("Helvetica", BaseFont.createFont("Helvetica", "Cp1252", false));
			fBaseFonts.put("Courier", BaseFont.createFont("Courier", "Cp1252", false));
			fBaseFonts.put("default", BaseFont.createFont("HeiseiMin-W3", "UniJIS-UCS2-H", false));
			fBaseFontsV.put("default", BaseFont.createFont("HeiseiMin-W3", "UniJIS-UCS2-V", false));
			fBaseFonts.put("明朝", BaseFont.createFont("HeiseiMin-W3", "UniJIS-UCS2-H", false));
			fBaseFontsV.put("明朝", BaseFont.createFont("HeiseiMin-W3", "UniJIS-UCS2-V", false));
			fBaseFonts.put("ゴシック", BaseFont.createFont("HeiseiKakuGo-W5", "UniJIS-UCS2-H", false));
			fBaseFontsV.put("ゴシック", BaseFont.createFont("HeiseiKakuGo-W5", "UniJIS-UCS2-V", false));
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	void register(NodeList fontList) {
		try {
			for (int i = 0; i < fontList.getLength(); i++) {
				Element fontNode = (Element)fontList.item(i);
				BaseFont baseFont;
				// font-family
				String fontFamily = fontNode.getAttribute("family");
				// font-path
				String fontPath = "";
				String aPath = fontNode.getAttribute("path");
				if (!aPath.equals("")) {
					fontPath += aPath + "/";
				} else {
					if (fDefaultFontPath == null) {
						throw new IllegalArgumentException("Font Path not set");
					}
					fontPath += fDefaultFontPath + "/";
				}
				//font-file
				String fontFile = fontNode.getAttribute("file");
				fontPath += fontFile;
				//font-index
				String fontIndex = fontNode.getAttribute("index");
				if (!fontIndex.equals("")) {
					fontPath += "," + fontIndex;
				}
				
				if (fontNode.getAttribute("lang").equals("jp")) {
					baseFont = BaseFont.createFont(fontPath, "Identity-H", true);
					fBaseFonts.put(fontFamily, baseFont);
					baseFont = BaseFont.createFont(fontPath, "Identity-V", true);
					fBaseFontsV.put(fontFamily, baseFont);
				} else {
					baseFont = BaseFont.createFont(fontPath, "Cp1252", true);
					fBaseFonts.put(fontFamily, baseFont);
					baseFont = BaseFont.createFont(fontPath, "Cp1252", true);
					fBaseFontsV.put(fontFamily, baseFont);
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	BaseFont getBaseFont(String fontFamily) {
		BaseFont baseFont = fBaseFonts.get(fontFamily);
		if (baseFont == null) {
			throw new IllegalArgumentException("font-family not found:" + fontFamily);
		}
		return baseFont;
	}
	
	BaseFont getBaseFontV(String fontFamily) {
		BaseFont baseFont = fBaseFontsV.get(fontFamily);
		if (baseFont == null) {
			throw new IllegalArgumentException("font-family not found:" + fontFamily);
		}
		return baseFont;
	}
	
	void setDefaultFontPath(String path) {
		fDefaultFontPath = path;
	}

}
