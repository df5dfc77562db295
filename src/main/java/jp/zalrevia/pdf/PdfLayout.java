/*
 * Builds a PDF from an XML template. setTemplate reads the page size, margins, fonts and any
 * page-number or page-header element from the root, configures the iText Document and PdfWriter,
 * and opens the document. Each addPage call lets the subclass render tables through process, then
 * overlays the imported PDF page, images, rectangles and lines in that order, and starts a new
 * page; close finishes the output. Placeholder values in fData and per-id attribute overrides in
 * fExtraAttributes are shared state read on every page. Overrides are applied to clones, so the
 * template stays unchanged across pages. Template positions are measured from the top-left and
 * converted to PDF's bottom-left origin.
 */
package jp.zalrevia.pdf;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * テンプレートXML(XHTML風)に従ってPDFを作成する。<br>
 */
public abstract class PdfLayout {

	/** 生成したPDFの出力先 */
	OutputStream fOutputStream;
	/** テンプレートXML */
	Element fTemplate;
	/** PDFドキュメント */
	Document fDocument;
	/** PDF取込、作成に利用する */
	PdfWriter fWriter;
	/** ページ番号出力管理 */
	PageNumberWriter fPageNumberWriter;
	/** ページヘッダ管理 */
	PageHeaderWriter fPageHeaderWriter;

	/** 直接描画用オブジェクト */
	PdfContentByte fDirectContent;
	/** 直接描画用オブジェクト(背景用) */
	PdfContentByte fDirectContentUnder;

	/** XML中で参照されている画像への共通パス */
	String fImagePath = ".";

	/** 途中で属性を上書きするために保持する */
	HashMap<String, HashMap<String, String>> fExtraAttributes = new HashMap<String, HashMap<String, String>>();

	/** 表要素とデータ要素のワークアリア */
	HashMap<String, String> fData = new HashMap<String, String>();

	/**
	 * 指定された「OutputStream」へXMLに従って「PdfPTable」を出力するオブジェクトを生成する。<br>
	 * @param pOutputStream 「OutputStream」
	 */
	public PdfLayout(OutputStream pOutputStream) {
		try {
			this.fOutputStream = pOutputStream;

			// PDF作成で利用する
			fDocument = new Document();
			// Binding the writer to the document here is what lets setTemplate register page
			// events and fetch the direct-content layers later; the document itself stays unopened
			// until setTemplate.
			fWriter = PdfWriter.getInstance(fDocument, fOutputStream);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * XML中のプレースホルダーに設定すべき値を設定する。<br>
	 * @param pId XMLのプレースホルダー名
	 * @param pValue 設定値
	 */
	public void setData(String pId, String pValue) {
		// addPage() without arguments reads these values. A later put with the same id replaces
		// the earlier value, and entries persist across pages until clearData.
		fData.put(pId, pValue);
	}

	/**
	 * 設定したプレースホルダーをクリアする。<br>
	 */
	public void clearData() {
		fData.clear();
	}

	/**
	 * プレースホルダーの属性をHashMapで設定する。<br>
	 * @param pDataAttributes プレースホルダーの属性
	 */
	public void setAttributes(HashMap<String, HashMap<String, String>> pDataAttributes) {
		// The given map itself is stored, not a copy, so later setAttribute, removeAttribute and
		// clearAttributes calls modify the caller's map.
		this.fExtraAttributes = pDataAttributes;
	}

	/**
	 * 設定したプレースホルダーの属性をクリアする。<br>
	 */
	public void clearAttributes() {
		fExtraAttributes.clear();
	}

	/**
	 * XML中のプレースホルダーに設定したい属性を設定する。
	 * @param pId プレースホルダー名
	 * @param pAttributeName 属性名
	 * @param pAttributeValue 設定値
	 */
	public void setAttribute(String pId, String pAttributeName, String pAttributeValue) {
		// The inner map for an id is created on first use, so overrides for several attributes of
		// one id accumulate.
		HashMap<String, String> attributes = fExtraAttributes.get(pId);
		if (attributes == null) {
			attributes = new HashMap<String, String>();
			fExtraAttributes.put(pId, attributes);
		}
		attributes.put(pAttributeName, pAttributeValue);
	}

	/**
	 * 設定したプレースホルダーの属性をクリアする。<br>
	 * @param pId プレースホルダー名
	 * @param pAttributeName 属性名
	 */
	public void removeAttribute(String pId, String pAttributeName) {
		HashMap<String, String> attributes = fExtraAttributes.get(pId);
		if (attributes == null) {
			// An unknown id is reported as an error, while removing an absent attribute name from
			// a known id is silently ignored by HashMap.remove.
			throw new IllegalArgumentException(pId + " not exists.");
		}
		attributes.remove(pAttributeName);
	}

	/**
	 * XML中で参照するイメージ画像へのパスを設定する。<br>
	 * XMLに指定された相対パスに従い、fImagePath変数に指定されたパスを追加して
	 * 画像イメージファイルの取得を行う。<br>
	 * @param pImagePath パス
	 */
	public void setImagePath(String pImagePath) {
		this.fImagePath = pImagePath;
	}

	/**
	 * XML中から参照されるフォントを指定したフォルダから登録する。<br>
	 * @param pFontPath フォントを配置したフォルダのパス
	 */
	public void setFontPath(String pFontPath) {
		// Delegates to a static FontManager method rather than to state of this instance.
		FontManager.setDefaultFontPath(pFontPath);
	}

	/**
	 * ページ数設定ができるテンプレートでのページ数を設定する.<br>
	 * @param pPageNumber ページ数
	 */
	public void setPageNumber(int pPageNumber) {
		// fPageNumberWriter is created only when setTemplate finds exactly one page element;
		// otherwise it is null here and this call throws NullPointerException.
		fPageNumberWriter.setPageNumber(pPageNumber);
	}

	/**
	 * ページヘッダテンプレートに出力するテキストを設定する.<br>
	 * @param pHeaderText ヘッダテキスト
	 */
	public void setPageHeaderText(String pHeaderText) {
		// fPageHeaderWriter is created only when setTemplate finds exactly one page-header
		// element; otherwise this call throws NullPointerException.
		fPageHeaderWriter.setHeaderText(pHeaderText);
	}

	/**
	 * テンプレートとなるXMLを「File」で設定する。<br>
	 * @param pFile XMLの「File」
	 * @throws IOException I/O異常
	 */
	public void setTemplateFile(File pFile) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 外部エンティティを読み込まない
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			org.w3c.dom.Document htmlDocument = builder.parse(pFile);
			Element root = htmlDocument.getDocumentElement();
			// On success, setTemplate configures and opens the document, so addPage can follow.
			setTemplate(root);
		} catch (SAXException e) {
			e.printStackTrace();
			// Parse failures and parser-configuration failures are both rethrown as an unchecked
			// IllegalStateException that carries only the message.
			throw new IllegalStateException(e.getMessage());
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * テンプレートとなるXMLのルート要素を「Element」で設定する。<br>
	 * @param pTemplate XMLタグ
	 */
	public void setTemplate(Element pTemplate) {
		this.fTemplate = pTemplate;

		/* PDF関連の設定 */
		// 用紙サイズ(指定なしの場合はA4)
		Rectangle size = PageSize.A4;
		// getAttribute returns an empty string for a missing attribute, which is why every
		// optional attribute in this class is tested with equals("").
		String pagesize = fTemplate.getAttribute("size");
		if (!pagesize.equals("")) {
			// One token is a standard size name resolved by Util.getStandardSize. Two tokens are
			// width then height, e.g. "100mm 50mm" gives Rectangle(getSize("100mm"),
			// getSize("50mm")). More tokens are rejected; because the split is on a single space,
			// doubled spaces also produce extra tokens.
			String[] sizes = pagesize.split(" ");
			if (sizes.length == 1) {
				size = Util.getStandardSize(pagesize);
			} else if (sizes.length == 2) {
				float width = Util.getSize(sizes[0]);
				float height = Util.getSize(sizes[1]);
				size = new Rectangle(width, height);
			} else {
				throw new IllegalArgumentException("not supported document size:" + pagesize);
			}
		}
		// 用紙サイズの設定
		fDocument.setPageSize(size);
		// 余白の設定
		float margin_left = Util.getSize("15mm");
		String margin = fTemplate.getAttribute("margin-left");
		if (!margin.equals("")) {
			margin_left = Util.getSize(margin);
		}
		float margin_right = Util.getSize("15mm");
		margin = fTemplate.getAttribute("margin-right");
		if (!margin.equals("")) {
			margin_right = Util.getSize(margin);
		}
		float margin_top = Util.getSize("15mm");
		margin = fTemplate.getAttribute("margin-top");
		if (!margin.equals("")) {
			margin_top = Util.getSize(margin);
		}
		float margin_bottom = Util.getSize("15mm");
		margin = fTemplate.getAttribute("margin-bottom");
		if (!margin.equals("")) {
			margin_bottom = Util.getSize(margin);
		}
		// Page size and margins are set before fDocument.open below so that they apply to the
		// first page.
		fDocument.setMargins(margin_left, margin_right, margin_top, margin_bottom);

		// フォント登録
		NodeList fonts = fTemplate.getElementsByTagName("font");
		// Existing font registrations are cleared only when the template declares fonts; a
		// template without font elements keeps whatever FontManager already holds.
		if (fonts.getLength() != 0) {
			FontManager.clearFonts();
			FontManager.register(fonts);
		}

		// ページ設定
		NodeList pages = fTemplate.getElementsByTagName("page");
		// getElementsByTagName searches all descendants, so a page element anywhere in the
		// template counts, and two or more are rejected.
		if (pages.getLength() != 0) {
			if (pages.getLength() != 1) {
				throw new IllegalArgumentException("more than one page elements found");
			}
			fPageNumberWriter = new PageNumberWriter(this);
			fPageNumberWriter.setDocument(fDocument);
			fPageNumberWriter.setPageLabel((Element)pages.item(0));
			// The writer is registered as a page event before open below, so it also sees the
			// first page.
			fWriter.setPageEvent(fPageNumberWriter);
		}

		// ヘッダページ設定
		NodeList pageHeaders = fTemplate.getElementsByTagName("page-header");
		if (pageHeaders.getLength() != 0) {
			if (pageHeaders.getLength() != 1) {
				throw new IllegalArgumentException("more than one page-header elements found");
			}
			fPageHeaderWriter = new PageHeaderWriter(this);
			fPageHeaderWriter.setDocument(fDocument);
			fPageHeaderWriter.setPageLabel((Element)pageHeaders.item(0));
			// When both writers exist, iText forwards page events to each of them, so the header
			// writer runs alongside the page-number writer.
			fWriter.setPageEvent(fPageHeaderWriter);
		}

		// ドキュメントを生成開始
		fDocument.open();

		/* イメージPDF描画領域を設定する */
		fDirectContent = fWriter.getDirectContent();
		// Direct content draws above the flowing document content and the under layer draws below
		// it; a "background" attribute of "true" in the draw methods selects the under layer.
		fDirectContentUnder = fWriter.getDirectContentUnder();
	}

	/**
	 * 次ページに行くために、ページを追加する。<br>
	 * あらかじめ設定されているデータを使用してページを生成する。<br>
	 * @throws IllegalStateException 設定エラー、IO Exception
	 */
	public void addPage() throws IllegalStateException {
		// Uses the shared fData map, so values set with setData carry over to every later page
		// until cleared.
		addPage(fData);
	}

	/**
	 * 次ページに行くために、ページを追加する。<br>
	 * 引数で設定されたデータを使用してページを生成する。<br>
	 * @param pData 表に設定するデータ
	 * @throws IllegalStateException 設定エラー、IO Exception
	 */
	public void addPage(HashMap<String, String> pData) throws IllegalStateException {
		// This order fixes stacking within a layer: tables first, then the imported PDF page,
		// images, rectangles and lines, so later items paint over earlier ones on the same layer.
		// newPage then ends the page, and anything drawn after it lands on the next page.
		try {

			// 各表作成
			process(pData);

			// PDFの合成
			processPDF();

			// 画像貼付け
			processImage();

			// 長方形描画
			processRectangle();

			// 線描画
			processLine();

			// ページ追加
			fDocument.newPage();

		} catch (MalformedURLException e) {
			// URL, I/O and iText failures are all rethrown as IllegalStateException with only the
			// message; the IllegalArgumentException from processPDF and process passes through
			// unchanged.
			throw new IllegalStateException(e.getMessage());
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage());
		} catch (DocumentException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * 表の作成・出力を行う。<br>
	 * サブクラスで実装する。<br>
	 * @param pData 表に設定するデータ
	 * @throws DocumentException IText Exception
	 */
	abstract void process(HashMap<String, String> pData) throws DocumentException;

	/**
	 * PDFを閉じる。<br>
	 * @throws PdfException OutputStreamへの出力エラー
	 */
	public void close() throws PdfException {
		try {
			// Closing flushes the remaining content to the stream. iText wraps stream errors in
			// the unchecked ExceptionConverter, which is translated to PdfException here.
			fDocument.close();
		} catch (ExceptionConverter pe) {
			throw new PdfException(pe.getMessage());
		}
	}

	/**
	 * イメージのPDF出力を行う。<br>
	 * @throws BadElementException IText添付イメージ出力エラー
	 * @throws DocumentException IText Exception
	 * @throws MalformedURLException URLパス誤り
	 * @throws IOException I/O異常
	 */
	void processImage() throws BadElementException, DocumentException, MalformedURLException, IOException {
		// 画像
		NodeList imgs = fTemplate.getElementsByTagName("img");
		// The template is read again on every page, so each img element is drawn once per addPage
		// call.
		for (int ipos=0; ipos<imgs.getLength(); ipos++) {
			Element img = (Element)imgs.item(ipos);
			String id = img.getAttribute("id");
			if (!id.equals("")) {
				HashMap<String, String> attributes = fExtraAttributes.get(id);
				if (attributes != null) {
					// Overrides go on a deep copy so the template keeps its original attributes
					// for the next page, where the overrides may have been changed or cleared.
					img = (Element)img.cloneNode(true); // テンプレートは書き換えない
					for (Map.Entry<String, String> entry : attributes.entrySet()) {
						img.setAttribute(entry.getKey(), entry.getValue());
					}
				}
			}

			String src = img.getAttribute("src");
			String path = img.getAttribute("path");
			String target;
			// A per-element path takes precedence over fImagePath, and the target is always
			// directory + "/" + src, e.g. path "img" with src "logo.png" gives "img/logo.png".
			if (!path.equals("")) {
				target = path + "/" + src;
			} else {
				target = fImagePath + "/" + src;
			}
			Image image = Image.getInstance(target);

			// それぞれの設定が少なくともどれか１つ存在すればよい。存在するものに合わせる。（両方あれば引き延ばし、片方のみならアスペクト比維持）
			String width = img.getAttribute("width");
			String height = img.getAttribute("height");

			// The native size is kept only when neither width nor height is given. With both, the
			// image is stretched to exactly that box; with one, the other follows the aspect
			// ratio. For example, a 200x100 image with a width converting to 50 gets h =
			// 100*50/200 = 25.
			float w = image.getWidth();
			float h = image.getHeight();
			if (!width.equals("")) { // 幅["20mm" "10pt"]
				w = Util.getSize(width);
				if (height.equals("")) { // 幅を設定したら高さを合わせる
					h = image.getHeight() * w / image.getWidth();
				}
			}
			if (!height.equals("")) { // 高さ["20mm" "10pt"]
				h = Util.getSize(height);
				if (width.equals("")) { // 高さを設定したら幅を合わせる
					w = image.getWidth() * h / image.getHeight();
				}
			}
			image.scaleAbsolute(w, h);

			// 貼付け位置
			float top = Util.getSize(img.getAttribute("top"));
			// PDF places an image by its lower-left corner, measured from the bottom edge, so y =
			// page height - top - scaled height. On A4 (842pt high), a 50pt-high image whose top
			// converts to 100 goes to y = 692.
			float left = Util.getSize(img.getAttribute("left"));
			// absoluteで左下座標算出
			image.setAbsolutePosition(left, fDocument.getPageSize().getHeight() - top - h);

			// Only the exact string "true" selects the under layer; any other value, including
			// "TRUE", draws on the foreground layer.
			if (img.getAttribute("background").equals("true")) {
				fDirectContentUnder.addImage(image);
			} else {
				fDirectContent.addImage(image);
			}
		}
	}

	/**
	 * 別PDFの貼り付けを行う。<br>
	 * @throws BadElementException IText添付イメージ出力エラー
	 * @throws DocumentException IText Exception
	 * @throws MalformedURLException URLパス誤り
	 * @throws IOException I/O異常
	 */
	void processPDF() throws BadElementException, DocumentException, MalformedURLException, IOException {
		try {
			// PDFを1つ設定可能
			NodeList oPDFs = fTemplate.getElementsByTagName("pdf");
			// More than one pdf element is an error. With none, item(0) is null and the method
			// returns without drawing.
			if (oPDFs.getLength() > 1) {
				throw new IllegalArgumentException("only one pdf can be included.");
			}

			Element pdf = (Element)oPDFs.item(0);
			if (pdf == null) {
				return;
			}

			String id = pdf.getAttribute("id");
			if (!id.equals("")) {
				HashMap<String, String> attributes = fExtraAttributes.get(id);
				if (attributes != null) {
					pdf = (Element)pdf.cloneNode(true); // テンプレートは書き換えない
					for (Map.Entry<String, String> entry : attributes.entrySet()) {
						pdf.setAttribute(entry.getKey(), entry.getValue());
					}
				}
			}

			String src = pdf.getAttribute("src");
			String path = pdf.getAttribute("path");
			String target;
			if (!path.equals("")) {
				target = path + "/" + src;
			} else {
				target = fImagePath + "/" + src;
			}

			// 挿入Pageをとりだす
			String pageNumberString = pdf.getAttribute("page");
			// PdfReader pages are 1-based, so the default imports the first page. A non-numeric
			// value throws NumberFormatException, which the catch below reports as
			// IllegalArgumentException.
			int pageNumber = 1;
			if (!pageNumberString.equals("")) {
				pageNumber = Integer.parseInt(pageNumberString);
			}

			float left = 0.0f;
			String leftPosition = pdf.getAttribute("left");
			if (!leftPosition.equals("")) {
				left = Util.getSize(leftPosition);
			}

			float top = 0.0f;
			String topPosition = pdf.getAttribute("top");
			if (!topPosition.equals("")) {
				top = Util.getSize(topPosition);
			}

			// The imported page is wrapped as an Image so it can be positioned like a picture. Its
			// height is the source page height, so y = page height - source height - top puts its
			// top edge at top.
			PdfReader reader = new PdfReader(target);
			// readerの指定ページ
			Image image = Image.getInstance(fWriter.getImportedPage(reader, pageNumber));
			image.setAbsolutePosition(left, fDocument.getPageSize().getHeight() - image.getHeight() - top);

			if (pdf.getAttribute("background").equals("true")) {
				fDirectContentUnder.addImage(image);
			} else {
				fDirectContent.addImage(image);
			}
			// 取り込んだページを書き出してreaderを閉じる
			fWriter.freeReader(reader);
			// freeReader writes out what was imported from this reader before the reader is
			// closed; the source file is opened again on every page.
			reader.close();
		} catch (Exception e) {
			// Every failure becomes IllegalArgumentException, including the more-than-one check
			// above. A message mentioning "password" is replaced by a fixed text; any other
			// failure keeps its message and cause.
			if (e.getMessage() != null && e.getMessage().indexOf("password") != -1) {
				throw new IllegalArgumentException("PDF requires password, not supported.");
			} else {
				throw new IllegalArgumentException(e.getMessage(), e);
			}
		}
	}

	/**
	 * 四角形の描画を行う。<br>
	 * @throws BadElementException IText添付イメージ出力エラー
	 * @throws DocumentException IText Exception
	 * @throws MalformedURLException URLパス誤り
	 * @throws IOException I/O異常
	 */
	void processRectangle() throws BadElementException, DocumentException, MalformedURLException, IOException {
		// 長方形
		NodeList rects = fTemplate.getElementsByTagName("rect");
		// Each rect element is drawn once per page, using the same per-id clone-and-override rule
		// as images.
		for (int ipos=0; ipos<rects.getLength(); ipos++) {
			Element rect = (Element)rects.item(ipos);
			String id = rect.getAttribute("id");
			if (!id.equals("")) {
				HashMap<String, String> attributes = fExtraAttributes.get(id);
				if (attributes != null) {
					rect = (Element)rect.cloneNode(true); // テンプレートは書き換えない
					for (Map.Entry<String, String> entry : attributes.entrySet()) {
						rect.setAttribute(entry.getKey(), entry.getValue());
					}
				}
			}

			// Choosing the layer per element and bracketing the drawing with
			// saveState/restoreState keeps this rectangle's line width and colors from leaking
			// into later shapes or tables on the same layer.
			PdfContentByte cb = null;
			if (rect.getAttribute("background").equals("true")) {
				cb = fDirectContentUnder;
			} else {
				cb = fDirectContent;
			}
			// 現時点のCanvasを退避しておく
			cb.saveState();

			// 長方形の位置とサイズ
			float x = Util.getSize(rect.getAttribute("left"));
			float w = Util.getSize(rect.getAttribute("width"));
			float h = Util.getSize(rect.getAttribute("height"));
			// rectangle and roundRectangle take the lower-left corner, so y = page height - top -
			// height; on A4, a top of 100 and a height of 40 give y = 702.
			float y = fDocument.getPageSize().getHeight() - Util.getSize(rect.getAttribute("top")) - h;

			String borderWidth = rect.getAttribute("border-width"); // 罫線[幅 "1pt" "20mm"]
			if (!borderWidth.equals("")) {
				cb.setLineWidth(Util.getSize(borderWidth));
			}
			String borderColor = rect.getAttribute("border-color"); // 罫線[色 "#000000" "red"]
			if (!borderColor.equals("")) {
				cb.setColorStroke(Util.getColor(borderColor));
			}

			// 色の指定
			cb.setColorFill(BaseColor.WHITE);
			// Fill is reset to white for every rectangle, so a rectangle without a color is
			// painted white and covers what lies beneath it on its layer.
			String color = rect.getAttribute("color"); // 塗りつぶし[色 "#000000" "red"]
			if (!color.equals("")) {
				cb.setColorFill(Util.getColor(color));
			}
			// round is the corner radius passed to roundRectangle; without it, a sharp-cornered
			// path is built.
			String round = rect.getAttribute("round"); // 四角の丸み["20pt"]
			if (!round.equals("")) {
				cb.roundRectangle(x, y, w, h, Util.getSize(round));
			} else {
				cb.rectangle(x, y, w, h);
			}

			// 色の描画
			cb.fillStroke();

			// 退避したCanvasを復帰する
			cb.restoreState();
		}
	}

	/**
	 * 線の描画を行う。<br>
	 * @throws BadElementException IText添付イメージ出力エラー
	 * @throws DocumentException IText Exception
	 * @throws MalformedURLException URLパス誤り
	 * @throws IOException I/O異常
	 */
	void processLine() throws BadElementException, DocumentException, MalformedURLException, IOException {
		// 線
		NodeList lines = fTemplate.getElementsByTagName("line");
		// Each line needs from and to as two space-separated sizes, X then Y, measured from the
		// top-left. A value with fewer than two tokens makes the [1] index throw.
		for (int ipos=0; ipos<lines.getLength(); ipos++) {
			Element line = (Element)lines.item(ipos);
			String id = line.getAttribute("id");
			if (!id.equals("")) {
				HashMap<String, String> attributes = fExtraAttributes.get(id);
				if (attributes != null) {
					line = (Element)line.cloneNode(true); // テンプレートは書き換えない
					for (Map.Entry<String, String> entry : attributes.entrySet()) {
						line.setAttribute(entry.getKey(), entry.getValue());
					}
				}
			}

			PdfContentByte cb = null;
			if (line.getAttribute("background").equals("true")) {
				cb = fDirectContentUnder;
			} else {
				cb = fDirectContent;
			}
			// 現時点のCanvasを退避する
			cb.saveState();

			// 線の始点と終点[{X1 Y1} {X2 Y2}]
			float x1 = Util.getSize(line.getAttribute("from").split(" ")[0]);
			// Y values are flipped from top-based to PDF's bottom-based coordinates, e.g. on A4 a
			// from Y converting to 100 becomes 742.
			float y1 = fDocument.getPageSize().getHeight() - Util.getSize(line.getAttribute("from").split(" ")[1]);
			float x2 = Util.getSize(line.getAttribute("to").split(" ")[0]);
			float y2 = fDocument.getPageSize().getHeight() - Util.getSize(line.getAttribute("to").split(" ")[1]);

			// 線の太さ
			String width = line.getAttribute("width"); // 罫線[幅 "1pt" "20mm"]
			if (!width.equals("")) {
				cb.setLineWidth(Util.getSize(width));
			}
			String dash = line.getAttribute("dash");
			if (!dash.equals("")) {
				float px = Util.getSize(dash);
				// The dash pattern draws 70% of the given length and leaves a 30% gap, with phase
				// 3; a dash converting to 10 gives 7 on and 3 off.
				cb.setLineDash(0.7f*px, 0.3f*px, 3f);
			}
			String color = line.getAttribute("color"); // 線[色 "#000000" "red"]
			if (!color.equals("")) {
				cb.setColorStroke(Util.getColor(color));
			}

			// 線を描く
			cb.moveTo(x1, y1);
			cb.lineTo(x2, y2);
			// 色の描画
			cb.stroke();
			// Restoring here drops this line's width, dash and stroke color before the next line
			// is drawn.
			cb.restoreState();
		}
	}
}
