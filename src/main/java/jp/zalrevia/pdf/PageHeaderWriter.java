package jp.zalrevia.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfWriter;

/**
 * ページヘッダを出力するクラス。<br>
 * 位置、余白、前後の文字列、フォントの設定は PageNumberWriter と共通。
 */
class PageHeaderWriter extends PageNumberWriter {
	/**
	 * Until set, the header shows only the text-before and text-after parts.
	 */
	String fHeaderText = "";//ヘッダテキスト
	public PageHeaderWriter(PdfLayout pdfLayout) {
		super(pdfLayout);
	}
	public void setHeaderText(String headerText){
		fHeaderText = headerText;
	}
	/**
	 * ページ終了時に全ページへヘッダを出力する(ページは数えない)
	 */
	public void onEndPage(PdfWriter writer, Document document) {
		String text = fTextBefore + fHeaderText + fTextAfter;
		ColumnText.showTextAligned(writer.getDirectContent(), fAlign, new Phrase(text, fFont),
				fPositionX, fPositionY, 0);
	}
}
