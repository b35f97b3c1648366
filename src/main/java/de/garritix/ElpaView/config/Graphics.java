/*
 * Holds classpath paths of the program's images and a map from file extensions to document-format
 * icons. The static block fills documentIcons once when the class is initialized; keys are
 * lowercase extensions without a dot, and several extensions share one icon, e.g. jpg and tif both
 * map to ICON_IMG.
 */
package de.garritix.ElpaView.config;

import java.util.HashMap;
import java.util.Map;

public class Graphics {
	/**
	 * The folder, document and application icons are not in documentIcons; only the format icons
	 * are.
	 */
	public static final String ICON_FOLDER_OPEN = "/img/folder_open.png";
	public static final String ICON_DOCUMENT = "/img/document.png";

	public static final String ICON_FOLDER_CLOSED = "/img/folder_closed.png";
	public static final String ICON_APP = "/img/icon.png";
	public static final String ICON_IMG = "/img/format/icon_img.png";
	public static final String ICON_WORD = "/img/format/icon_doc.png";
	public static final String ICON_EXCEL = "/img/format/icon_xls.png";
	public static final String ICON_TEXT = "/img/format/icon_txt.png";
	public static final String ICON_PDF = "/img/format/icon_pdf.png";
	public static final String ICON_ODT = "/img/format/icon_odt.png";
	public static final String ICON_ODS = "/img/format/icon_ods.png";
	public static final String ICON_PPT = "/img/format/icon_ppt.png";
	public static final String ICON_ZIP = "/img/format/icon_zip.png";

	//alle Dateitypen inkl. ihrer Icons
	public static Map<String, String> documentIcons = new HashMap<>();

	static {
		// Keys are matched exactly, so an extension such as PDF finds no entry unless lowercased
		// first, and an unknown extension makes get return null.
		documentIcons.put("pdf", ICON_PDF);
		documentIcons.put("gif", ICON_IMG);
		documentIcons.put("jpg", ICON_IMG);
		documentIcons.put("jpeg", ICON_IMG);
		documentIcons.put("tiff", ICON_IMG);
		documentIcons.put("tif", ICON_IMG);
		documentIcons.put("bmp", ICON_IMG);
		documentIcons.put("odi", ICON_IMG);
		documentIcons.put("odg", ICON_IMG);
		documentIcons.put("doc", ICON_WORD);
		documentIcons.put("docx", ICON_WORD);
		documentIcons.put("docm", ICON_WORD);
		documentIcons.put("dot", ICON_WORD);
		documentIcons.put("dotx", ICON_WORD);
		documentIcons.put("dotm", ICON_WORD);
		documentIcons.put("xls", ICON_EXCEL);
		documentIcons.put("xlsm", ICON_EXCEL);
		documentIcons.put("xltx", ICON_EXCEL);
		documentIcons.put("xltm", ICON_EXCEL);
		documentIcons.put("xlsx", ICON_EXCEL);
		documentIcons.put("xlst", ICON_EXCEL);
		documentIcons.put("ppt", ICON_PPT);
		documentIcons.put("pptx", ICON_PPT);
		// csv shares the spreadsheet icon rather than the text icon.
		documentIcons.put("csv", ICON_EXCEL);
		documentIcons.put("rtf", ICON_TEXT);
		documentIcons.put("txt", ICON_TEXT);
		documentIcons.put("odt", ICON_ODT);
		documentIcons.put("ott", ICON_ODT);
		documentIcons.put("ods", ICON_ODS);
		documentIcons.put("ots", ICON_ODS);
		// ODF presentation formats reuse ICON_PPT, as no separate ODF presentation icon is
		// defined.
		documentIcons.put("odp", ICON_PPT);
		documentIcons.put("otp", ICON_PPT);
		// All archive formats, including gz and 7z, share ICON_ZIP.
		documentIcons.put("zip", ICON_ZIP);
		documentIcons.put("rar", ICON_ZIP);
		documentIcons.put("tar", ICON_ZIP);
		documentIcons.put("gz", ICON_ZIP);
		documentIcons.put("7z", ICON_ZIP);
	}
}
