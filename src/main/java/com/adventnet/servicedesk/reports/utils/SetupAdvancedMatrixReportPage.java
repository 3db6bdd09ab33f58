/*
 * Builds a JasperReports design for a matrix report: a crosstab with up to five row groups, up to
 * five column groups and one summarised measure, fed by a sub-dataset whose query and fields come
 * from the caller. Callers set options through the public setters and then call getJasperDesign,
 * which runs the private builders in a fixed order against the one JasperDesign held in jd.
 * addStyle fills the four style fields that addTitle and addDetails later attach to elements.
 * addDatasetQuery must run before addDetails, because the crosstab's data source depends on
 * whether the main report has a query. A Hashtable maps keys such as group-1, column-group-1,
 * column_groupby-1, count_column and summary_type to the settings that drive every field, bucket
 * and expression, and some of its ColumnData entries are rewritten in place during the build.
 */
package com.adventnet.servicedesk.reports.utils;

import com.adventnet.servicedesk.utils.SDResourceBundle;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.manageengine.servicedesk.setup.util.CSSUtil;

import java.awt.Color;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import net.sf.jasperreports.crosstabs.design.JRDesignCellContents;
import net.sf.jasperreports.crosstabs.design.JRDesignCrosstab;
import net.sf.jasperreports.crosstabs.design.JRDesignCrosstabBucket;
import net.sf.jasperreports.crosstabs.design.JRDesignCrosstabCell;
import net.sf.jasperreports.crosstabs.design.JRDesignCrosstabColumnGroup;
import net.sf.jasperreports.crosstabs.design.JRDesignCrosstabDataset;
import net.sf.jasperreports.crosstabs.design.JRDesignCrosstabMeasure;
import net.sf.jasperreports.crosstabs.design.JRDesignCrosstabParameter;
import net.sf.jasperreports.crosstabs.design.JRDesignCrosstabRowGroup;
import net.sf.jasperreports.crosstabs.fill.JRPercentageCalculatorFactory;
import net.sf.jasperreports.crosstabs.type.CrosstabPercentageEnum;
import net.sf.jasperreports.crosstabs.type.CrosstabTotalPositionEnum;
import net.sf.jasperreports.engine.base.JRBaseReport;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignDataset;
import net.sf.jasperreports.engine.design.JRDesignDatasetRun;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignField;
import net.sf.jasperreports.engine.design.JRDesignImage;
import net.sf.jasperreports.engine.design.JRDesignLine;
import net.sf.jasperreports.engine.design.JRDesignParameter;
import net.sf.jasperreports.engine.design.JRDesignQuery;
import net.sf.jasperreports.engine.design.JRDesignSection;
import net.sf.jasperreports.engine.design.JRDesignStyle;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.type.CalculationEnum;
import net.sf.jasperreports.engine.type.HorizontalPosition;
import net.sf.jasperreports.engine.type.HorizontalTextAlignEnum;
import net.sf.jasperreports.engine.type.ModeEnum;
import net.sf.jasperreports.engine.type.PositionTypeEnum;
import net.sf.jasperreports.engine.type.TextAdjustEnum;
import net.sf.jasperreports.engine.util.JRStringUtil;

/**
 * One instance produces one design: jd is created in the constructor and getJasperDesign adds
 * styles, parameters and a dataset to it, so a second call on the same instance would add
 * same-named items again, which JasperDesign rejects.
 */
public class SetupAdvancedMatrixReportPage {
    /**
     * The four styles stay null until addStyle runs; addTitle and addDetails attach them to text
     * fields, so neither may run first.
     */
    private JRDesignStyle normalStyle = null;
    private JRDesignStyle boldStyle = null;
    private JRDesignStyle italicStyle = null;
    private JRDesignStyle titleBoldStyle = null;
    /**
     * The design being assembled; getJasperDesign returns this same object rather than a copy.
     */
    private JasperDesign jd = null;
    /**
     * Path to an image file; addTitle draws it only if the path names an existing regular file, so
     * a wrong path just leaves the logo out.
     */
    private String logo = "report.gif";
    /**
     * Width in report units of each row-group header, the measure cell and their text boxes (one
     * less, placed at x 1), and the step used to size the logo in addTitle.
     */
    private int matrix_cell_width = 90; //no i18n
    private int matrix_cell_height = 30; //no i18n 
    /**
     * Text shown for a null String group value, a null Date bucket or an empty text-area value; it
     * is spliced between double quotes in generated expression text, which is why
     * replaceNullValueAs escapes it.
     */
    private String default_null_value = "NA"; //no i18n
    /**
     * Labels written into generated expressions: the creation-time line in the title, and every
     * total header when summary_type is Sum.
     */
    private String created_oni18n = "Created on"; //no i18n
    private String totali18n = "Total"; //no i18n
    /**
     * Set through addOrganization and placed in the title band; both are escaped when the title is
     * built, not when they are set.
     */
    private String address = "";
    private String creator_info = "";
    /**
     * When non-null, the title gains a from/to line for this column and its lower rule moves from
     * y 98 to y 120 to make room.
     */
    private ColumnData date_column = null;
    /**
     * SimpleDateFormat pattern for the creation time, the date filter range and the date row-group
     * headers.
     */
    private String dformat = "MM-dd-yyyy HH:mm"; //no i18n
	/**
	 * Pattern for date row-group headers and for single-level Day and Time column groups.
	 */
	private String groupDateFormat = "MM-dd-yyyy"; 

    public SetupAdvancedMatrixReportPage() {
        jd = new JasperDesign();
    }
    /**
     * A null message leaves the current label in place; the value is then written inside quotes in
     * the title expression.
     */
    public void setCreatedOni18nMessage(String msg){
    	if(msg != null) {
            created_oni18n=msg;
        }
    }
    public void setTotali18nMessage(String msg){
    	if(msg != null) {
            totali18n=msg;
        }
    }
	/**
	 * Blank or whitespace-only patterns are ignored, so the MM-dd-yyyy default or an earlier value
	 * stays in effect.
	 */
	public void setGroupDateFormat(String groupDateFormat) {
		if(groupDateFormat!= null && !groupDateFormat.trim().equals("")){
			this.groupDateFormat = groupDateFormat;
		}
	}
    /**
     * Stores the escaped form, because the value is later placed between double quotes inside
     * generated expression text; unlike the other setters, null is not filtered here but passed on
     * to escapeSpecialCharacters.
     */
    public void replaceNullValueAs(String default_null_value){
    	this.default_null_value = ReportUtil.getInstance().escapeSpecialCharacters(default_null_value);
    	
    }
    /**
     * The width should be positive: addTitle grows the logo width by this step until it reaches
     * 160, and each text box in the crosstab is this width minus one.
     */
    public void setCellWidth(int matrix_cell_width){
    	this.matrix_cell_width = matrix_cell_width;
    }
    public void setCellHeight(int matrix_cell_height){
    	this.matrix_cell_height = matrix_cell_height;
    }
    /**
     * Sets the design name, zero column spacing and 10-unit margins on all four sides; page size
     * and orientation are not set here.
     */
    private void pageSetup() throws Exception {
        jd.setName("ManageEngine Report Framework");
        jd.setColumnSpacing(0);
        jd.setLeftMargin(10);
        jd.setRightMargin(10);
        jd.setTopMargin(10);
        jd.setBottomMargin(10);
    }
    /**
     * Blank input is ignored; the pattern is embedded in generated expressions as a string literal
     * and passed to TimeZoneUtil.getDatePersonalized when the report is filled.
     */
    public void setDateFormat(String dformat){
    	if(dformat!=null && !dformat.trim().equals("")) {
    		this.dformat = dformat;
        }
    }
    /**
     * Not checked here; addTitle tests the path with File.isFile each time the title is built.
     */
    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Runs the builders in the order they depend on: styles before any element that uses them, the
     * main query before addDetails tests for it, and the title only for full reports, since a
     * widget shows just the crosstab. When report_query is null the main report gets no query and
     * the crosstab reads rows from the CUSTOM_DATA_SOURCE parameter instead. Only the language
     * code of the locale picks the PDF fonts, while the full locale feeds the resource bundle used
     * for the date-range labels.
     */
    public JasperDesign getJasperDesign(Hashtable hash, String report_query, Locale locale,boolean isWidget) throws Exception {
        pageSetup();
        addStyle(locale.getLanguage());
        addParameter();
        addDatasetFields(hash, report_query);
        if (report_query != null) {
            addDatasetQuery();
        }
        if(!isWidget){
        	addTitle(locale);
        }
        addDetails(hash, isWidget);
        return jd;
    }

    /**
     * Declares the sub-dataset the crosstab runs on: three parameters that the dataset run in
     * addDetails fills, the caller's query, and one field per configured row group, column group
     * and measure. Fields are named by DISPLAY_NAME, so each name must match a column label that
     * the query returns. Nothing is added to the design when hash is null or empty, while the
     * dataset run in addDetails still refers to subDatasetName.
     */
    private void addDatasetFields(Hashtable hash, String report_query) throws Exception {
        // The false argument marks this as a sub-dataset, not the main report dataset.
        JRDesignDataset dsr = new JRDesignDataset(false);
        dsr.setName("subDatasetName");
        JRDesignCrosstabParameter jdctp = new JRDesignCrosstabParameter();
        jdctp.setName("ParamName");
        jdctp.setValueClassName("java.lang.String");
        dsr.addParameter(jdctp);
        jdctp = new JRDesignCrosstabParameter();
        jdctp.setName("fromdate");
        jdctp.setValueClassName("java.lang.Long");
        dsr.addParameter(jdctp);
        jdctp = new JRDesignCrosstabParameter();
        jdctp.setName("todate");
        jdctp.setValueClassName("java.lang.Long");
        dsr.addParameter(jdctp);
        JRDesignQuery jrdq = new JRDesignQuery();
        jrdq.setText(report_query);
        
        dsr.setQuery(jrdq);
       
        if (hash != null && hash.size() > 0) {
            // Date groups are declared as Long: the query supplies epoch milliseconds, which
            // addDetails turns into Date objects, treating 0 and -1 as no value. Absent keys are
            // skipped, so group-1 and group-3 can be set without group-2, and each slot gets a new
            // field object before its lookup.
            JRDesignField field = new JRDesignField();
            ColumnData grp = (ColumnData) hash.get("group-1"); //no i18n
            if (grp != null) {
                if ("java.util.Date".equals(grp.DATA_TYPE)) {
                    field.setValueClassName("java.lang.Long");
                } else {
                    field.setValueClassName(grp.DATA_TYPE);
                }
                field.setName(grp.DISPLAY_NAME);
                dsr.addField(field);
            }
            field = new JRDesignField();
            grp = (ColumnData) hash.get("group-2"); //no i18n
            if (grp != null) {
                if ("java.util.Date".equals(grp.DATA_TYPE)) {
                    field.setValueClassName("java.lang.Long");
                } else {
                    field.setValueClassName(grp.DATA_TYPE);
                }
                field.setName(grp.DISPLAY_NAME);
                dsr.addField(field);
            }
            field = new JRDesignField();
            grp = (ColumnData) hash.get("group-3"); //no i18n
            if (grp != null) {
                if ("java.util.Date".equals(grp.DATA_TYPE)) {
                    field.setValueClassName("java.lang.Long");
                } else {
                    field.setValueClassName(grp.DATA_TYPE);
                }
                field.setName(grp.DISPLAY_NAME);
                dsr.addField(field);
            }
            field = new JRDesignField();
            grp = (ColumnData) hash.get("group-4"); //no i18n
            if (grp != null) {
                if ("java.util.Date".equals(grp.DATA_TYPE)) {
                    field.setValueClassName("java.lang.Long");
                } else {
                    field.setValueClassName(grp.DATA_TYPE);
                }
                field.setName(grp.DISPLAY_NAME);
                dsr.addField(field);
            }
            field = new JRDesignField();
            grp = (ColumnData) hash.get("group-5"); //no i18n
            if (grp != null) {
                if ("java.util.Date".equals(grp.DATA_TYPE)) {
                    field.setValueClassName("java.lang.Long");
                } else {
                    field.setValueClassName(grp.DATA_TYPE);
                }
                field.setName(grp.DISPLAY_NAME);
                dsr.addField(field);
            }
          field = new JRDesignField();   
            // Column groups follow the same typing rule; a Date column arrives as a Long such as
            // 86400000, which the bucket expressions in addDetails turn into the Date one day
            // after the epoch.
            ColumnData columnGroup1 = (ColumnData) hash.get("column-group-1"); //no i18n
            if (columnGroup1 != null) {
                if ("java.util.Date".equals(columnGroup1.DATA_TYPE)) {
                    field.setValueClassName("java.lang.Long");
                } else {
                    field.setValueClassName(columnGroup1.DATA_TYPE);
                }
                field.setName(columnGroup1.DISPLAY_NAME);
                dsr.addField(field);
            }
            field = new JRDesignField();
            ColumnData columnGroup2 = (ColumnData) hash.get("column-group-2");
            if (columnGroup2 != null) {
                if ("java.util.Date".equals(columnGroup2.DATA_TYPE)) {
                    field.setValueClassName("java.lang.Long");
                } else {
                    field.setValueClassName(columnGroup2.DATA_TYPE);
                }
                field.setName(columnGroup2.DISPLAY_NAME);
                dsr.addField(field);
            }
            field = new JRDesignField();
            ColumnData columnGroup3 = (ColumnData) hash.get("column-group-3");
            if (columnGroup3 != null) {
                if ("java.util.Date".equals(columnGroup3.DATA_TYPE)) {
                    field.setValueClassName("java.lang.Long");
                } else {
                    field.setValueClassName(columnGroup3.DATA_TYPE);
                }
                field.setName(columnGroup3.DISPLAY_NAME);
                dsr.addField(field);
            }
            field = new JRDesignField();
            ColumnData columnGroup4 = (ColumnData) hash.get("column-group-4");
            if (columnGroup4 != null) {
                if ("java.util.Date".equals(columnGroup4.DATA_TYPE)) {
                    field.setValueClassName("java.lang.Long");
                } else {
                    field.setValueClassName(columnGroup4.DATA_TYPE);
                }
                field.setName(columnGroup4.DISPLAY_NAME);
                dsr.addField(field);
            }
            field = new JRDesignField();
            ColumnData columnGroup5 = (ColumnData) hash.get("column-group-5");
            if (columnGroup5 != null) {
                if ("java.util.Date".equals(columnGroup5.DATA_TYPE)) {
                    field.setValueClassName("java.lang.Long");
                } else {
                    field.setValueClassName(columnGroup5.DATA_TYPE);
                }
                field.setName(columnGroup5.DISPLAY_NAME);
                dsr.addField(field);
            }
            // When the measure shares its DISPLAY_NAME with a group column that field already
            // exists, so it is not declared twice; the measure expression in addDetails then reads
            // the group's field, typed as that group declared it.
            if(!isDuplicate(hash)){
            field = new JRDesignField();
            ColumnData measure_col = (ColumnData) hash.get("count_column"); //no i18n
            if (measure_col != null) {
                
               // Time and Memory measures are also held as Long, which TimeFormat.format and
               // ReportUtil.convert later render.
               if ("java.util.Date".equals(measure_col.DATA_TYPE) || "java.sql.Time".equals(measure_col.DATA_TYPE) || "javax.lang.Memory".equals(measure_col.DATA_TYPE)) {//no i18n
                    field.setValueClassName("java.lang.Long");
                }  else {
                    field.setValueClassName(measure_col.DATA_TYPE);
                }
                field.setName(measure_col.DISPLAY_NAME);
                dsr.addField(field);
            }
            }
            // The dataset joins the design only inside this branch, after all its fields are set.
            jd.addDataset(dsr);

        }

    }
    /**
     * Returns true as soon as a present row or column group has the same DISPLAY_NAME as
     * count_column, compared with case-sensitive equals; a measure and group-2 both named Priority
     * give true, Priority and priority give false. Each present group is compared against
     * measure_col.DISPLAY_NAME, so count_column has to be in the table whenever any group is.
     */
    private boolean isDuplicate(Hashtable hash){
        ColumnData measure_col = (ColumnData) hash.get("count_column"); //no i18n
        if (hash.get("group-1") != null){
           if( ((ColumnData) hash.get("group-1")).DISPLAY_NAME.equals(measure_col.DISPLAY_NAME)){
               return true;
           }
        }
        if (hash.get("group-2") != null){
           if( ((ColumnData) hash.get("group-2")).DISPLAY_NAME.equals(measure_col.DISPLAY_NAME)){
               return true;
           }
        }
         if (hash.get("group-3") != null){
           if( ((ColumnData) hash.get("group-3")).DISPLAY_NAME.equals(measure_col.DISPLAY_NAME)){
               return true;
           }
        }
          if (hash.get("group-4") != null){
           if( ((ColumnData) hash.get("group-4")).DISPLAY_NAME.equals(measure_col.DISPLAY_NAME)){
               return true;
           }
        }
           if (hash.get("group-5") != null){
           if( ((ColumnData) hash.get("group-5")).DISPLAY_NAME.equals(measure_col.DISPLAY_NAME)){
               return true;
           }
        }
            if (hash.get("column-group-1") != null){
           if( ((ColumnData) hash.get("column-group-1")).DISPLAY_NAME.equals(measure_col.DISPLAY_NAME)){
               return true;
           }
        }
         if (hash.get("column-group-2") != null){
           if( ((ColumnData) hash.get("column-group-2")).DISPLAY_NAME.equals(measure_col.DISPLAY_NAME)){
               return true;
           }
        }
          if (hash.get("column-group-3") != null){
           if( ((ColumnData) hash.get("column-group-3")).DISPLAY_NAME.equals(measure_col.DISPLAY_NAME)){
               return true;
           }
        }
           if (hash.get("column-group-4") != null){
           if( ((ColumnData) hash.get("column-group-4")).DISPLAY_NAME.equals(measure_col.DISPLAY_NAME)){
               return true;
           }
        }
            if (hash.get("column-group-5") != null){
           if( ((ColumnData) hash.get("column-group-5")).DISPLAY_NAME.equals(measure_col.DISPLAY_NAME)){
               return true;
           }
        }
        
        return false;
    }
    /**
     * Creates the four styles anew on each build and picks the PDF font, encoding and embedding
     * flag from the language code: fixed CJK fonts for ja, zh and ko, Helvetica-Oblique with a
     * Windows code page for pl and tr, and the map from ReportUtil.applyOtherLanguageStyle for
     * every other code. All four styles get identical PDF settings and differ only in size and
     * weight, set further down.
     */
    private void addStyle(String locale) throws Exception   
    {
        // font style addition
        normalStyle    = new JRDesignStyle(); 
        boldStyle      = new JRDesignStyle();
        italicStyle    = new JRDesignStyle();
        titleBoldStyle = new JRDesignStyle();

        // The argument is a bare language code such as ja, not a full locale tag, so regional
        // variants share one branch.
        if("ja".equals(locale)){        //No I18N
            normalStyle.setPdfFontName("HeiseiKakuGo-W5");
            normalStyle.setPdfEncoding("UniJIS-UCS2-H");
            normalStyle.setPdfEmbedded(true);
            boldStyle.setPdfFontName("HeiseiKakuGo-W5");
            boldStyle.setPdfEncoding("UniJIS-UCS2-H");
            boldStyle.setPdfEmbedded(true);
            italicStyle.setPdfFontName("HeiseiKakuGo-W5");
            italicStyle.setPdfEncoding("UniJIS-UCS2-H");
            italicStyle.setPdfEmbedded(true);
            titleBoldStyle.setPdfFontName("HeiseiKakuGo-W5");
            titleBoldStyle.setPdfEncoding("UniJIS-UCS2-H");
            titleBoldStyle.setPdfEmbedded(true);
        } else if("zh".equals(locale)){      //No I18N
            normalStyle.setPdfFontName("STSong-Light");
            normalStyle.setPdfEncoding("UniGB-UCS2-H");
            normalStyle.setPdfEmbedded(true);
            boldStyle.setPdfFontName("STSong-Light");
            boldStyle.setPdfEncoding("UniGB-UCS2-H");
            boldStyle.setPdfEmbedded(true);
            italicStyle.setPdfFontName("STSong-Light");
            italicStyle.setPdfEncoding("UniGB-UCS2-H");
            italicStyle.setPdfEmbedded(true);
            titleBoldStyle.setPdfFontName("STSong-Light");
            titleBoldStyle.setPdfEncoding("UniGB-UCS2-H");
            titleBoldStyle.setPdfEmbedded(true);
        } else if("pl".equals(locale)) {
            normalStyle.setPdfFontName("Helvetica-Oblique");
            normalStyle.setPdfEncoding("Cp1250");
            normalStyle.setPdfEmbedded(false);
            boldStyle.setPdfFontName("Helvetica-Oblique");
            boldStyle.setPdfEncoding("Cp1250");
            boldStyle.setPdfEmbedded(false);
            italicStyle.setPdfFontName("Helvetica-Oblique");
            italicStyle.setPdfEncoding("Cp1250");
            italicStyle.setPdfEmbedded(false);
            titleBoldStyle.setPdfFontName("Helvetica-Oblique");
            titleBoldStyle.setPdfEncoding("Cp1250");
            titleBoldStyle.setPdfEmbedded(false);
        }else if("tr".equals(locale)) {
            normalStyle.setPdfFontName("Helvetica-Oblique");
            normalStyle.setPdfEncoding("Cp1254");
            normalStyle.setPdfEmbedded(false);
            boldStyle.setPdfFontName("Helvetica-Oblique");
            boldStyle.setPdfEncoding("Cp1254");
            boldStyle.setPdfEmbedded(false);
            italicStyle.setPdfFontName("Helvetica-Oblique");
            italicStyle.setPdfEncoding("Cp1254");
            italicStyle.setPdfEmbedded(false);
            titleBoldStyle.setPdfFontName("Helvetica-Oblique");
            titleBoldStyle.setPdfEncoding("Cp1254");
            titleBoldStyle.setPdfEmbedded(false);	
        }
		else if("ko".equals(locale)) {
            normalStyle.setPdfFontName("HYGoThic-Medium");
            normalStyle.setPdfEncoding("UniKS-UCS2-H");
            normalStyle.setPdfEmbedded(false);
            boldStyle.setPdfFontName("HYGoThic-Medium");
            boldStyle.setPdfEncoding("UniKS-UCS2-H");
            boldStyle.setPdfEmbedded(false);
            italicStyle.setPdfFontName("HYGoThic-Medium");
            italicStyle.setPdfEncoding("UniKS-UCS2-H");
            italicStyle.setPdfEmbedded(false);
            titleBoldStyle.setPdfFontName("HYGoThic-Medium");
            titleBoldStyle.setPdfEncoding("UniKS-UCS2-H");
            titleBoldStyle.setPdfEmbedded(false);
        }
        else {
            // The map must hold a String font name, a String encoding and a Boolean embedded flag
            // under the ReportUtil key constants, since each value is cast on the way out.
            HashMap fontStyle = ReportUtil.getInstance().applyOtherLanguageStyle(locale);
            normalStyle.setPdfFontName((String) fontStyle.get(ReportUtil.pdf_FontName));
            normalStyle.setPdfEncoding((String) fontStyle.get(ReportUtil.pdf_FontEncoding));
            normalStyle.setPdfEmbedded((Boolean) fontStyle.get(ReportUtil.pdf_FontEmbedded));
            boldStyle.setPdfFontName((String) fontStyle.get(ReportUtil.pdf_FontName));
            boldStyle.setPdfEncoding((String) fontStyle.get(ReportUtil.pdf_FontEncoding));
            boldStyle.setPdfEmbedded((Boolean) fontStyle.get(ReportUtil.pdf_FontEmbedded));
            italicStyle.setPdfFontName((String) fontStyle.get(ReportUtil.pdf_FontName));
            italicStyle.setPdfEncoding((String) fontStyle.get(ReportUtil.pdf_FontEncoding));
            italicStyle.setPdfEmbedded((Boolean) fontStyle.get(ReportUtil.pdf_FontEmbedded));
            titleBoldStyle.setPdfFontName((String) fontStyle.get(ReportUtil.pdf_FontName));
            titleBoldStyle.setPdfEncoding((String) fontStyle.get(ReportUtil.pdf_FontEncoding));
            titleBoldStyle.setPdfEmbedded((Boolean) fontStyle.get(ReportUtil.pdf_FontEmbedded));
        }

        // The screen font family comes from CSSUtil for all four styles; the Arial names are only
        // style identifiers, and normalStyle is marked default so any element without a style uses
        // its 10-point font.
        String fontFamily = CSSUtil.getInstance().getFontFamily();
        normalStyle.setName("Arial_Normal"); //No I18N
        normalStyle.setDefault(true);
        normalStyle.setFontName(fontFamily); //No I18N
        normalStyle.setFontSize(10f);
        jd.addStyle(normalStyle);

        boldStyle.setName("Arial_Bold"); //No I18N
        boldStyle.setFontName(fontFamily); //No I18N
        boldStyle.setFontSize(11f);
        boldStyle.setBold(true);
        jd.addStyle(boldStyle);

        italicStyle.setName("Arial_Italic"); //No I18N
        italicStyle.setFontName(fontFamily); //No I18N
        italicStyle.setFontSize(10f);
        italicStyle.setItalic(true);
        jd.addStyle(italicStyle);

        titleBoldStyle.setName("Arial_Title_Bold"); //No I18N
        titleBoldStyle.setFontName(fontFamily);      //No I18N
        titleBoldStyle.setFontSize(14f);
        titleBoldStyle.setBold(true);
        jd.addStyle(titleBoldStyle);
    }

    /**
     * Declares the main report parameters: Details is a Map handed whole to the crosstab's dataset
     * run, fromdate1 and todate1 are copied into the sub-dataset's fromdate and todate and printed
     * in the title, title fills the heading, and CUSTOM_DATA_SOURCE supplies rows when there is no
     * query. These names appear as $P{...} in expression text in addTitle and addDetails, so
     * renaming one means changing those strings too.
     */
    private void addParameter() throws Exception {
        JRDesignParameter parameter = new JRDesignParameter();
        parameter.setName("Details"); //No I18N
        parameter.setValueClass(Map.class);
        jd.addParameter(parameter);

        parameter = new JRDesignParameter();
        parameter.setName("fromdate1"); //No I18N
        parameter.setValueClass(Long.class);
        jd.addParameter(parameter);

        parameter = new JRDesignParameter();
        parameter.setName("todate1"); //No I18N
        parameter.setValueClass(Long.class);
        jd.addParameter(parameter);

        parameter = new JRDesignParameter();
        parameter.setName("title"); //No I18N
        parameter.setValueClass(String.class);
        jd.addParameter(parameter);
        
    	parameter = new JRDesignParameter();
		parameter.setName("CUSTOM_DATA_SOURCE");
		// Given by class name; the class is resolved when the design is compiled.
		parameter.setValueClassName("com.manageengine.servicedesk.reports.apifw.utils.APIReportCustomDataSource"); 
		jd.addParameter(parameter);
    }

    /**
     * Gives the main report a constant query that returns one row, so the detail band holding the
     * crosstab is filled once; the crosstab's real rows come from the sub-dataset. Its presence
     * also tells addDetails not to use CUSTOM_DATA_SOURCE.
     */
    private void addDatasetQuery() throws Exception {
        JRDesignQuery query = new JRDesignQuery();
        query.setText("select 'temp' as time");  //No I18N
        jd.setQuery(query);
    }
    /**
     * A null address is stored as an empty string; creator_info is kept as given, null included.
     */
    public void addOrganization(String address,String creator_info) throws Exception {
    	if(address==null) {
            address="";
        }
    	this.address = address;
    	this.creator_info = creator_info;
    	
    }
    /**
     * Setting a column adds the date-range line to the title; the object's DISPLAY_NAME is escaped
     * in place when the title is built.
     */
    public void setDateFilterColumn(ColumnData date_column){
    	 this.date_column =  date_column;
    }
    /**
     * Lays out a 121-unit title band: a blue rule at y 52, the escaped address right-aligned
     * starting at x 645, the title parameter at y 54, the creator and creation-time line at y 76,
     * an optional date-range line at y 98, and a second rule at y 98 or, when that line is shown,
     * at y 120.
     */
    private void addTitle(Locale locale) throws Exception {
        JRDesignBand band = new JRDesignBand();
        band.setHeight(121);
        JRDesignLine line = new JRDesignLine();
        line.setX(0);
        line.setY(52);
        line.setWidth(100001);
        line.setHeight(1);
        line.setMode(ModeEnum.OPAQUE);
        line.setForecolor(new Color(115, 157, 213));
        band.addElement(line);
        line = new JRDesignLine();
        line.setX(0);
        if(date_column==null){
        	line.setY(98);	
        }else{
        line.setY(120);
        }
        line.setWidth(100001);
        line.setHeight(1);
        line.setMode(ModeEnum.OPAQUE);
        line.setForecolor(new Color(115, 157, 213));
        band.addElement(line);
        JRDesignTextField textField = new JRDesignTextField();
        textField.setBlankWhenNull(true);
        textField.setX(645);
        textField.setY(0);
        textField.setWidth(100002);
        textField.setHeight(50);
        textField.setHorizontalTextAlign(HorizontalTextAlignEnum.RIGHT);
        textField.setStyle(titleBoldStyle);
        JRDesignExpression expression = new JRDesignExpression();
        expression.setValueClass(String.class);
        // The address is fixed when the design is built: escaped text between quotes, not a
        // parameter read at fill time.
        expression.setText("\""+ReportUtil.getInstance().escapeSpecialCharacters(this.address)+"\"");
        textField.setExpression(expression);
        band.addElement(textField);
        textField = new JRDesignTextField();
        textField.setBlankWhenNull(true);
        textField.setX(0);
        textField.setY(54);
        textField.setWidth(600);
        textField.setHeight(20);
        textField.setForecolor(new Color(41, 89, 148));
        textField.setHorizontalTextAlign(HorizontalTextAlignEnum.LEFT);
        textField.setStyle(titleBoldStyle);
        expression = new JRDesignExpression();
        expression.setValueClass(String.class);
        expression.setText("$P{title}");
        textField.setExpression(expression);
        band.addElement(textField);
        // The band is set as the title here and again at the end; both calls pass the same band
        // object, so the elements added in between still appear in it.
        jd.setTitle(band);

        textField = new JRDesignTextField();
        textField.setBlankWhenNull(true);
        textField.setX(0);
        textField.setY(76);
        textField.setWidth(600);
        textField.setForecolor(new Color(41, 89, 148));
        textField.setHeight(20);
        textField.setStyle(normalStyle);
        expression = new JRDesignExpression();
        expression.setValueClass(String.class);
        // The current user's id is read now and written into the expression as a literal, so the
        // time is personalised for the user who built the design. With creator_info Admin and the
        // default label, the field reads Admin Created on : followed by the current time in
        // dformat.
        Long userID = ServiceDeskUtil.getInstance().getUserId();
		expression.setText("\""+ReportUtil.getInstance().escapeSpecialCharacters(this.creator_info)+" \" + \""+created_oni18n+" :\" + com.adventnet.servicedesk.util.TimeZoneUtil.getDatePersonalized( new java.util.Date().getTime(),\""+dformat+"\",Long.valueOf("+userID+"))");  //No I18N
        textField.setExpression(expression);
        band.addElement(textField);
        // The date-range text calls longValue on fromdate1 and todate1, so both parameters must be
        // non-null whenever a date filter column is set; the from and to labels come from the
        // sdp.common.date.from and sdp.common.date.to bundle keys.
        if(this.date_column!=null){
         SDResourceBundle bnd = new SDResourceBundle(locale);
        textField = new JRDesignTextField();
        textField.setBlankWhenNull(true);
        textField.setX(0);
        textField.setY(98);
        textField.setWidth(600);
        textField.setForecolor(new Color(41, 89, 148));
        textField.setHeight(20);
        textField.setHorizontalTextAlign(HorizontalTextAlignEnum.LEFT);
        textField.setStyle(normalStyle);
        expression = new JRDesignExpression();
        expression.setValueClass(String.class);
        // Escaping rewrites the caller's ColumnData, so that object holds the escaped name after
        // the title is built.
        date_column.DISPLAY_NAME = ReportUtil.getInstance().escapeSpecialCharacters(date_column.DISPLAY_NAME);
    	expression.setText("\"" +date_column.DISPLAY_NAME+" : "+ bnd.getString("sdp.common.date.from")+" \" +com.adventnet.servicedesk.util.TimeZoneUtil.getDatePersonalized( $P{fromdate1}.longValue() ,\""+dformat+"\",Long.valueOf("+userID+")) + \" "+bnd.getString("sdp.common.date.to")+" \" + com.adventnet.servicedesk.util.TimeZoneUtil.getDatePersonalized( $P{todate1}.longValue() ,\""+dformat+"\",Long.valueOf("+userID+"))");
        textField.setExpression(expression);
        band.addElement(textField);
        }

        // The logo is drawn only when the path names an existing file; an exception while building
        // the image element is printed and the title is kept without the logo.
        if (logo != null && new File(logo).isFile()) {
            try {
                JRDesignImage jimage = new JRDesignImage(new JRBaseReport()); 
                jimage.setX(1);
                jimage.setY(1);
                // Logo width is the smallest multiple of matrix_cell_width that is at least 160:
                // 90 gives 180, 40 gives 160, 200 stays 200; the loop ends only for a positive
                // width.
                int image_width = matrix_cell_width;
                while(image_width < 160){
                	image_width+=matrix_cell_width;
                }
                jimage.setWidth(image_width);
                jimage.setHeight(50);
                expression = new JRDesignExpression();
                expression.setValueClass(String.class);
                // Backslashes in the path are escaped so it survives as a Java string literal
                // inside the expression.
                expression.setText("\"" + ReportUtil.escapeBackslash(logo) + "\""); // No i18n
                jimage.setExpression(expression);
                band.addElement(jimage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        jd.setTitle(band);
    }

    /**
     * Builds the crosstab in the detail band: a dataset run bound to subDatasetName, row groups
     * from group-1 to group-5, column groups from column-group-1 to column-group-5, one measure
     * from count_column, one data cell and a no-data cell. summary_type defaults to Count and
     * labels every total header; it can be reset to Count further down for String or Date
     * measures, after those headers are built. ColumnData entries are edited in place: each
     * DISPLAY_NAME is escaped, and a Long measure may be retyped to Double.
     */
    private void addDetails(Hashtable hash, boolean isWidget) throws Exception {
           String summary_type=(String) hash.getOrDefault("summary_type", "Count");
        JRDesignBand band = new JRDesignBand();
        band.setHeight(200);
        JRDesignCrosstab jdct = new JRDesignCrosstab();
        // Widgets keep the crosstab at x 0; full reports centre it horizontally.
        if(!isWidget){
        	jdct.setHorizontalPosition(HorizontalPosition.CENTER);
        }
        jdct.setX(0);
        jdct.setY(1);
        jdct.setWidth(710);
        jdct.setHeight(180);
        JRDesignCrosstabDataset dst = new JRDesignCrosstabDataset();
        JRDesignDatasetRun jrun = new JRDesignDatasetRun();
        jrun.setDatasetName("subDatasetName");
        // No main query means report_query was null, so the run takes its rows from
        // CUSTOM_DATA_SOURCE; with a query, the run is given no data source expression of its own.
        if (jd.getQuery() == null) {
    		JRDesignExpression dataSourceExpression = new JRDesignExpression();
    		dataSourceExpression.setText("$P{CUSTOM_DATA_SOURCE}"); 
    		jrun.setDataSourceExpression(dataSourceExpression);
       }
        // ParamName is declared on the run without an expression, while fromdate and todate get
        // the report's fromdate1 and todate1 values.
        JRDesignCrosstabParameter jdctp = new JRDesignCrosstabParameter(); 
        jdctp.setName("ParamName");
        jdctp.setValueClassName("java.lang.String");
        jrun.addParameter(jdctp);
        jdctp = new JRDesignCrosstabParameter(); 
        jdctp.setName("fromdate");
        jdctp.setValueClassName("java.lang.Long");
        JRDesignExpression ex = new JRDesignExpression();
        ex.setValueClass(Long.class);
        ex.setText("$P{fromdate1}");
        jdctp.setExpression(ex);
        jrun.addParameter(jdctp);
        jdctp = new JRDesignCrosstabParameter();
        jdctp.setName("todate");
        jdctp.setValueClassName("java.lang.Long");
        ex = new JRDesignExpression();
        ex.setValueClass(Long.class);
        ex.setText("$P{todate1}");
        jdctp.setExpression(ex);
        jrun.addParameter(jdctp);

        // The Details map is passed as the run's parameter map, so each entry reaches the
        // sub-dataset as a parameter of the same name, next to the three set above.
        JRDesignExpression expression = new JRDesignExpression();
        expression.setValueClass(Map.class);
        expression.setText("$P{Details}"); 
        jrun.setParametersMapExpression(expression);
        dst.setDatasetRun(jrun);
        jdct.setDataset(dst);
        // One palette entry per nesting level: row and column group i use index i-1, and the parts
        // of a split date column use their position j, so groups at the same depth share colours;
        // the arrays hold five entries, matching the five group slots.
        Color bk_color[] = { new Color(227,250,255), new Color(237, 244, 255), new Color(212, 250, 242), new Color(255, 251, 234), new Color(255, 232, 240) };
        Color fr_color[] = { new Color(0, 0, 0), new Color(0, 0, 0), new Color(0, 0, 0), new Color(0, 0, 0), new Color(0, 0, 0) };
        Color border_color[] = { new Color(192, 224, 230), new Color(199, 213, 235), new Color(170, 229, 216),new Color(232, 221, 176),new Color(239, 205, 212) };
        // Missing slots are skipped and present row groups are added in slot order; the name Group
        // plus i is the variable that $V{Group...} in the header expressions refers to.
        for (int i = 1; i <= 5; i++) {
            ColumnData grp = (ColumnData) hash.get("group-"+i); //No i18n
            if (grp != null) {
                JRDesignCrosstabRowGroup group = new JRDesignCrosstabRowGroup();
                group.setTotalPosition(CrosstabTotalPositionEnum.END);
                group.setName("Group"+i);
                group.setWidth(matrix_cell_width);
                JRDesignCrosstabBucket bucket = new JRDesignCrosstabBucket();
                expression = new JRDesignExpression();
                // Escaping rewrites the caller's ColumnData before the name is written into
                // $F{...}; the field itself was declared in addDatasetFields under the name as it
                // stood then.
                grp.DISPLAY_NAME = ReportUtil.getInstance().escapeSpecialCharacters(grp.DISPLAY_NAME);
                bucket.setValueClassName(grp.DATA_TYPE);
                // Date buckets rebuild a Date from the Long field, with 0 and -1 treated as no
                // date; String buckets replace null with default_null_value, for example NA; other
                // types use the field unchanged.
                if ("java.util.Date".equals(grp.DATA_TYPE)) {
                    expression.setValueClassName("java.util.Date");//no i18n
                    expression.setText("$F{" + grp.DISPLAY_NAME + "} == 0 || $F{" + grp.DISPLAY_NAME + "} == -1  ? null : new Date($F{" + grp.DISPLAY_NAME +"})");
                } else {
                    expression.setValueClassName(grp.DATA_TYPE);
                    if ("java.lang.String".equals(grp.DATA_TYPE)) {//no i18n
                        expression.setText("$F{" + grp.DISPLAY_NAME + "} == null ? \"" + this.default_null_value + "\" : $F{" + grp.DISPLAY_NAME + "}");
                    } else {
                        expression.setText("$F{" + grp.DISPLAY_NAME + "}");
                    }
                }
                bucket.setExpression(expression);
                group.setBucket(bucket);

                JRDesignCellContents cellhd = new JRDesignCellContents();
                cellhd.setMode(ModeEnum.OPAQUE);
                
                cellhd.setBackcolor(bk_color[i-1]);
                float borderWidth = 1f;
                cellhd.getLineBox().getLeftPen().setLineWidth(borderWidth);
                cellhd.getLineBox().getTopPen().setLineWidth(borderWidth);
                cellhd.getLineBox().getRightPen().setLineWidth(borderWidth);
                cellhd.getLineBox().getBottomPen().setLineWidth(borderWidth);
                cellhd.getLineBox().getLeftPen().setLineColor(border_color[i-1]);
                cellhd.getLineBox().getTopPen().setLineColor(border_color[i-1]);
                cellhd.getLineBox().getRightPen().setLineColor(border_color[i-1]);
                cellhd.getLineBox().getBottomPen().setLineColor(border_color[i-1]);

                JRDesignTextField textField = new JRDesignTextField();
                textField.setBlankWhenNull(true);
                textField.setTextAdjust(TextAdjustEnum.STRETCH_HEIGHT);
                textField.setPositionType(PositionTypeEnum.FLOAT);
                textField.setPrintWhenDetailOverflows(true);
                
                textField.getLineBox().setPadding(4);
                textField.setX(1);
                textField.setY(1);
                textField.setWidth(matrix_cell_width-1);
                // Height 0 with stretch-height lets the text box grow to fit its content, and
                // float positioning moves it with stretched elements above it.
                textField.setHeight(0);
                textField.setHorizontalTextAlign(HorizontalTextAlignEnum.CENTER);
                textField.setStyle(normalStyle);
                textField.setForecolor(fr_color[i-1]);
                expression = new JRDesignExpression();
                if ("java.util.Date".equals(grp.DATA_TYPE)) { //No I18N
                    expression.setValueClassName("java.util.Date"); //No I18N
                    textField.setPattern(groupDateFormat);
                    // The header turns the Date back into milliseconds and lets ReportUtil build a
                    // time-zone-aware expression using dformat, with default_null_value for a
                    // missing date; the field pattern is groupDateFormat.
                    expression.setText(ReportUtil.getInstance().getExpressionTextTimeZoneBased("new Long($V{Group" + i + "}.getTime())", this.default_null_value, dformat));
                } else {
                    expression.setValueClassName(grp.DATA_TYPE);
                    String columnName = grp.COLUMN_NAME; //no i18n
					String submoduleID = grp.SMID;
					String type = grp.DATA_TYPE;
					Boolean isTextAreaColumn = false;
					// Only text-like types are checked for a text-area column; an exception from
					// the lookup is printed and the column is then treated as plain text. A
					// text-area value that is null or blank after trimming shows
					// default_null_value; otherwise HTML is stripped, special characters are
					// reverted and the result goes through replaceVulnarableChar.
					if ("javax.lang.Text".equals(type) || "java.sql.Clob".equals(type) || "java.lang.Object".equals(type) || "java.lang.String".equals(type)){ //no i18n
					  try{
							isTextAreaColumn = ReportUtil.getInstance().isTextAreaColumn(columnName,submoduleID);
					  }catch(Exception e){
						 e.printStackTrace();
					  }
				    }
				    if(isTextAreaColumn){
				    	expression.setText("$V{Group" + i + "}==null || $V{Group" + i + "}.toString().trim().equals(\"\") ? \"" + this.default_null_value + "\" :  com.adventnet.servicedesk.common.StringUtil.getInstance().replaceVulnarableChar(com.adventnet.servicedesk.reports.utils.ReportUtil.getInstance().revertSpecialCharacters(com.adventnet.servicedesk.common.StringUtil.getInstance().getUnHTMLTrimmedString($V{Group" + i + "}, -1)))");
				    } else {
						// Plain headers call toString on the group value directly; String buckets
						// have already swapped null for default_null_value above.
						expression.setText("com.adventnet.servicedesk.common.StringUtil.getInstance().replaceVulnarableChar($V{Group" + i + "}.toString())");//No i18n	
				   	}
                }
                textField.setExpression(expression);
                
                cellhd.addElement(textField);
                group.setHeader(cellhd);
                
                // The total header repeats the group's colours and borders but uses the bold
                // style.
                JRDesignCellContents cellhdt = new JRDesignCellContents();
                cellhdt.setMode(ModeEnum.OPAQUE);
                cellhdt.setBackcolor(bk_color[i-1]);
                borderWidth = 1f;
                cellhdt.getLineBox().getLeftPen().setLineWidth(borderWidth);
                cellhdt.getLineBox().getTopPen().setLineWidth(borderWidth);
                cellhdt.getLineBox().getRightPen().setLineWidth(borderWidth);
                cellhdt.getLineBox().getBottomPen().setLineWidth(borderWidth);
                cellhdt.getLineBox().getLeftPen().setLineColor(border_color[i-1]);
                cellhdt.getLineBox().getTopPen().setLineColor(border_color[i-1]);
                cellhdt.getLineBox().getRightPen().setLineColor(border_color[i-1]);
                cellhdt.getLineBox().getBottomPen().setLineColor(border_color[i-1]);
                
                JRDesignTextField textField1 = new JRDesignTextField();
                textField1.setBlankWhenNull(true);
                textField1.setTextAdjust(TextAdjustEnum.STRETCH_HEIGHT);
                textField1.setPositionType(PositionTypeEnum.FLOAT);
                textField1.setPrintWhenDetailOverflows(true);
                
                textField1.getLineBox().setPadding(4);
                textField1.setX(1);
                textField1.setY(1);
                textField1.setWidth(matrix_cell_width-1);
                textField1.setHeight(0);
                textField1.setHorizontalTextAlign(HorizontalTextAlignEnum.CENTER);
                textField1.setStyle(boldStyle);
                expression = new JRDesignExpression();
                expression.setValueClassName("java.lang.String"); 
                // A Sum report labels totals with totali18n; any other summary_type is shown as
                // its raw value, for example Avg.
                if("Sum".equals(summary_type)){
                    expression.setText("\""+totali18n+"\""); 
                }else{
                	 expression.setText("\""+summary_type+"\""); 
                }
                textField1.setExpression(expression);
                cellhdt.addElement(textField1);
                
                group.setTotalHeader(cellhdt);
                jdct.addRowGroup(group);
            } 

        }
        // Column groups are added after all row groups. A non-date column, or a date column with a
        // single breakdown part, gives one group; a date column whose column_groupby-i lists
        // several parts, such as Year,Month, gives one nested group per part, in list order.
        for (int i = 1; i <= 5; i++) {  
          ColumnData top = (ColumnData) hash.get("column-group-"+i); //No i18n
          if (top != null) {
        		String tf = "com.adventnet.servicedesk.reports.utils.TimeFormat.";//no i18n	
        		JRDesignCrosstabColumnGroup cgroup = new JRDesignCrosstabColumnGroup();
                // For non-date columns this one-element array keeps a null entry that the non-date
                // branches never read; for date columns column_groupby-i must be present, as its
                // toString is split on commas.
                String date_fields[] = new String[1];
                  if ("java.util.Date".equals(top.DATA_TYPE)){
			           date_fields = hash.get("column_groupby-"+i).toString().split(","); //no i18n 
        		   }
               cgroup.setName("topColumnGroup_"+i);	
            // This branch builds the single group; recreating cgroup here discards the name set
            // just above and sets it again below.
            if (!"java.util.Date".equals(top.DATA_TYPE) || date_fields.length == 1){
				cgroup = new JRDesignCrosstabColumnGroup();
                cgroup.setTotalPosition(CrosstabTotalPositionEnum.END);
                JRDesignCrosstabBucket bucket = new JRDesignCrosstabBucket();
                if (!"java.util.Date".equals(top.DATA_TYPE)) {
                    cgroup.setName("topColumnGroup_"+i);
                    bucket.setValueClassName(top.DATA_TYPE);
                }else{
                    // A single-part date group is named topColumnGroup_i_Part, for example
                    // topColumnGroup_1_Month, which is the variable its header expression reads.
                    cgroup.setName("topColumnGroup_"+i+"_"+date_fields[0]);
                    bucket.setValueClassName("java.util.Date"); //no i18n
                }
                cgroup.setHeight(2);
                top.DISPLAY_NAME = ReportUtil.getInstance().escapeSpecialCharacters(top.DISPLAY_NAME);
                JRDesignTextField textField = new JRDesignTextField();
                // Each part formats the Long through a TimeFormat helper and parses the text back
                // with the same pattern, so the bucket holds a Date cut down to that part: Month
                // keeps month and year, Year keeps only the year. Week goes through getMonth with
                // a week-of-month pattern, and any part other than Year, Time, Day and Week falls
                // to the month format.
                if ("java.util.Date".equals(top.DATA_TYPE)) {
                    expression = new JRDesignExpression();
                    expression.setValueClass(Date.class);
                    if ("Year".equals(date_fields[0])) {
                        expression.setText("$F{" + top.DISPLAY_NAME + "} == 0 || $F{" + top.DISPLAY_NAME + "} == -1 ? null : new SimpleDateFormat(\"yyyy\").parse(" + tf + "getYear($F{" + top.DISPLAY_NAME + "}, \"yyyy\",\"" + this.default_null_value + "\"))");  //No I18N
                        textField.setPattern("yyyy");
                    } else if ("Time".equals(date_fields[0])) {
                        expression.setText("$F{" + top.DISPLAY_NAME + "} == 0 || $F{" + top.DISPLAY_NAME + "} == -1 ? null : new SimpleDateFormat(\""+groupDateFormat+" hh:mm a\").parse(" + tf + "getTime($F{" + top.DISPLAY_NAME + "}, \""+groupDateFormat+" hh:mm a\",\"" + this.default_null_value + "\"))");  //No I18N
                        textField.setPattern(groupDateFormat+" hh:mm a");
                    } else if ("Day".equals(date_fields[0])) {
                        expression.setText("$F{" + top.DISPLAY_NAME + "} == 0 || $F{" + top.DISPLAY_NAME + "} == -1 ? null : new SimpleDateFormat(\""+groupDateFormat+"\").parse(" + tf + "getDay($F{" + top.DISPLAY_NAME + "}, \""+groupDateFormat+"\",\"" + this.default_null_value + "\"))"); //No I18N
                        textField.setPattern(groupDateFormat);
                    } else if ("Week".equals(date_fields[0])) {
                        expression.setText("$F{" + top.DISPLAY_NAME + "} == 0 || $F{" + top.DISPLAY_NAME + "} == -1 ? null : new SimpleDateFormat(\"'Week- 'W', 'MMM yyyy\").parse(" + tf + "getMonth($F{" + top.DISPLAY_NAME + "}, \"'Week- 'W', 'MMM yyyy\",\"" + this.default_null_value + "\"))"); //No I18N
                        textField.setPattern("'Week- 'W', 'MMM yyyy");
                    } else {
                        expression.setText("$F{" + top.DISPLAY_NAME + "} == 0 || $F{" + top.DISPLAY_NAME + "} == -1 ? null : new SimpleDateFormat(\"MMM yyyy\").parse(" + tf + "getMonth($F{" + top.DISPLAY_NAME + "}, \"MMM yyyy\",\"" + this.default_null_value + "\"))");  //No I18N
                        textField.setPattern("MMM yyyy");
                    }
                    bucket.setExpression(expression);
                } else {
                    expression = new JRDesignExpression();
                    expression.setValueClass(String.class);
                    // Non-date buckets are declared String-valued, and null Strings become
                    // default_null_value.
                    if ("java.lang.String".equals(top.DATA_TYPE)) { ///no i18n
                        expression.setText("$F{" + top.DISPLAY_NAME + "} == null ? \"" + this.default_null_value + "\" : $F{" + top.DISPLAY_NAME + "}");
                    } else {
                        expression.setText("$F{" + top.DISPLAY_NAME + "}"); 
                    }
                    bucket.setExpression(expression);
                }
                cgroup.setBucket(bucket);
                
                JRDesignCellContents cellhd = new JRDesignCellContents();
                cellhd.setMode(ModeEnum.OPAQUE);
              
                cellhd.setBackcolor(bk_color[i-1]);
                float borderWidth = 1f;
                cellhd.getLineBox().getLeftPen().setLineWidth(borderWidth);
                cellhd.getLineBox().getTopPen().setLineWidth(borderWidth);
                cellhd.getLineBox().getRightPen().setLineWidth(borderWidth);
                cellhd.getLineBox().getBottomPen().setLineWidth(borderWidth);
                cellhd.getLineBox().getLeftPen().setLineColor(border_color[i-1]);
                cellhd.getLineBox().getTopPen().setLineColor(border_color[i-1]);
                cellhd.getLineBox().getRightPen().setLineColor(border_color[i-1]);
                cellhd.getLineBox().getBottomPen().setLineColor(border_color[i-1]);
                
                // Total header for this column group, labelled the same way as the row totals.
                JRDesignTextField textField1 = new JRDesignTextField();
                textField1.setBlankWhenNull(true);
                textField1.setTextAdjust(TextAdjustEnum.STRETCH_HEIGHT);
                textField1.setPositionType(PositionTypeEnum.FLOAT);
                textField1.setPrintWhenDetailOverflows(true);
                textField1.getLineBox().setPadding(4);
                textField1.setX(1);
                textField1.setY(1);
                textField1.setWidth(matrix_cell_width-1);
                textField1.setHeight(0);
                textField1.setHorizontalTextAlign(HorizontalTextAlignEnum.CENTER);
                textField1.setStyle(boldStyle);
                textField1.setForecolor(fr_color[i-1]);
                expression = new JRDesignExpression();
                expression.setValueClassName("java.lang.String"); 
                if ("Sum".equals(summary_type)) {
					 expression.setText("\"" + totali18n + "\"");  
				} else {
					expression.setText("\"" + summary_type + "\""); 
				}
                textField1.setExpression(expression);
                cellhd.addElement(textField1);
                cgroup.setTotalHeader(cellhd);
                cellhd = new JRDesignCellContents();
                cellhd.setMode(ModeEnum.OPAQUE);
                
                cellhd.setBackcolor(bk_color[i-1]);
                borderWidth = 1f;
                cellhd.getLineBox().getLeftPen().setLineWidth(borderWidth);
                cellhd.getLineBox().getTopPen().setLineWidth(borderWidth);
                cellhd.getLineBox().getRightPen().setLineWidth(borderWidth);
                cellhd.getLineBox().getBottomPen().setLineWidth(borderWidth);
                cellhd.getLineBox().getLeftPen().setLineColor(border_color[i-1]);
                cellhd.getLineBox().getTopPen().setLineColor(border_color[i-1]);
                cellhd.getLineBox().getRightPen().setLineColor(border_color[i-1]);
                cellhd.getLineBox().getBottomPen().setLineColor(border_color[i-1]);
                
                textField.setBlankWhenNull(true);
                textField.setTextAdjust(TextAdjustEnum.STRETCH_HEIGHT);
                textField.setPositionType(PositionTypeEnum.FLOAT);
                textField.setPrintWhenDetailOverflows(true);
                
                textField.getLineBox().setPadding(4);
                textField.setX(1);
                textField.setY(1);
                textField.setWidth(matrix_cell_width-1);
                textField.setHeight(0);
                textField.setHorizontalTextAlign(HorizontalTextAlignEnum.CENTER);
                textField.setStyle(normalStyle);
                textField.setForecolor(fr_color[i-1]);
                expression = new JRDesignExpression();
                // A null Date bucket prints default_null_value; otherwise the Date is formatted
                // with the pattern chosen above.
                if ("java.util.Date".equals(top.DATA_TYPE)) { //no i18n
                    expression.setValueClass(Date.class); 
                    expression.setText("$V{topColumnGroup_" + i+"_"+date_fields[0]+"} == null? \""+this.default_null_value+"\" : $V{topColumnGroup_" + i+"_"+date_fields[0]+"} ");
                } else {
                    expression.setValueClass(String.class);
                    expression.setText("com.adventnet.servicedesk.common.StringUtil.getInstance().replaceVulnarableChar($V{topColumnGroup_" + i + "}.toString())");//No i18n
                }
                textField.setExpression(expression);
                cellhd.addElement(textField);
                cgroup.setHeader(cellhd);
                jdct.addColumnGroup(cgroup);
                
            }
            // A multi-part date becomes one column group per part, outermost first, each bucketed
            // on the same field with a pattern for that part alone: with Year,Month a March
            // timestamp lands under its year and then under Mar.
            if ("java.util.Date".equals(top.DATA_TYPE)) {
                if (date_fields.length > 1) {
                    for (int j = 0; j < date_fields.length; j++) {
                        cgroup = new JRDesignCrosstabColumnGroup();
                        cgroup.setTotalPosition(CrosstabTotalPositionEnum.END);
                        cgroup.setName("topColumnGroup_"+i+"_"+date_fields[j]);
                        cgroup.setHeight(2);
                        JRDesignCrosstabBucket bucket = new JRDesignCrosstabBucket();
                        bucket.setValueClassName("java.util.Date");
                        expression = new JRDesignExpression();
                        expression.setValueClass(Date.class);
                        JRDesignTextField textField = new JRDesignTextField();
                        textField.setTextAdjust(TextAdjustEnum.STRETCH_HEIGHT);
                        textField.setPositionType(PositionTypeEnum.FLOAT);
                        textField.setPrintWhenDetailOverflows(true);
                        textField.getLineBox().setPadding(2);
                        top.DISPLAY_NAME = ReportUtil.getInstance().escapeSpecialCharacters(top.DISPLAY_NAME);
                        if ("Year".equals(date_fields[j])) {
                            expression.setText("$F{" + top.DISPLAY_NAME + "} == 0 || $F{" + top.DISPLAY_NAME + "} == -1 ? null : new SimpleDateFormat(\"yyyy\").parse(" + tf + "getYear($F{" + top.DISPLAY_NAME + "}, \"yyyy\",\"" + this.default_null_value + "\"))");  //No I18N
                            textField.setPattern("yyyy");
                        } else if ("Time".equals(date_fields[j])) {
                            // Time keeps only the clock time and Day only the day of the month, so
                            // equal days of different months share a bucket unless an outer part
                            // separates them.
                            expression.setText("$F{" + top.DISPLAY_NAME + "} == 0 || $F{" + top.DISPLAY_NAME + "} == -1 ? null : new SimpleDateFormat(\"hh:mm a\").parse(" + tf + "getTime($F{" + top.DISPLAY_NAME + "}, \"hh:mm a\",\"" + this.default_null_value + "\"))");  //No I18N
                            textField.setPattern("hh:mm a");
                        }else if ("Day".equals(date_fields[j])) {
                            expression.setText("$F{" + top.DISPLAY_NAME + "} == 0 || $F{" + top.DISPLAY_NAME + "} == -1 ? null : new SimpleDateFormat(\"dd\").parse(" + tf + "getDay($F{" + top.DISPLAY_NAME + "}, \"dd\",\"" + this.default_null_value + "\"))"); //No I18N
                            textField.setPattern("dd");
                        }else if ("Week".equals(date_fields[j])) {
                            expression.setText("$F{" + top.DISPLAY_NAME + "} == 0 || $F{" + top.DISPLAY_NAME + "} == -1 ? null : new SimpleDateFormat(\"'Week- 'W\").parse(" + tf + "getMonth($F{" + top.DISPLAY_NAME + "}, \"'Week- 'W\",\"" + this.default_null_value + "\"))"); //No I18N
                             // The week alone parses into the first weeks of 1970, where the week of
                             // the year is the week of the month.
                             textField.setPattern("'Week-'w");
                        }else {
                            expression.setText("$F{" + top.DISPLAY_NAME + "} == 0 || $F{" + top.DISPLAY_NAME + "} == -1 ? null : new SimpleDateFormat(\"MMM\").parse(" + tf + "getMonth($F{" + top.DISPLAY_NAME + "}, \"MMM\",\"" + this.default_null_value + "\"))");  //No I18N
                            textField.setPattern("MMM");
                        }
                        bucket.setExpression(expression);
                        cgroup.setBucket(bucket);
                        
                        JRDesignCellContents cellhd = new JRDesignCellContents();
                        cellhd.setMode(ModeEnum.OPAQUE);
                         // Colours follow the part position j, not the column slot i.
                         cellhd.setBackcolor(bk_color[j]);
                        float borderWidth = 1f;
                        cellhd.getLineBox().getLeftPen().setLineWidth(borderWidth);
                        cellhd.getLineBox().getTopPen().setLineWidth(borderWidth);
                        cellhd.getLineBox().getRightPen().setLineWidth(borderWidth);
                        cellhd.getLineBox().getBottomPen().setLineWidth(borderWidth);
                        cellhd.getLineBox().getLeftPen().setLineColor(border_color[j]);
                        cellhd.getLineBox().getTopPen().setLineColor(border_color[j]);
                        cellhd.getLineBox().getRightPen().setLineColor(border_color[j]);
                        cellhd.getLineBox().getBottomPen().setLineColor(border_color[j]);
                        
                        JRDesignTextField textField1 = new JRDesignTextField();
                        textField1.setBlankWhenNull(true);
                        textField1.setTextAdjust(TextAdjustEnum.STRETCH_HEIGHT);
                        textField1.setPositionType(PositionTypeEnum.FLOAT);
                        textField1.setPrintWhenDetailOverflows(true);
                        textField1.getLineBox().setPadding(2);
                        textField1.setX(1);
                        textField1.setY(1);
                        textField1.setWidth(matrix_cell_width-1);
                        textField1.setHeight(0);
                        textField1.setHorizontalTextAlign(HorizontalTextAlignEnum.CENTER);
                        textField1.setStyle(boldStyle);
                         textField1.setForecolor(fr_color[j]);
                        expression = new JRDesignExpression();
                        expression.setValueClassName("java.lang.String"); 
                        if ("Sum".equals(summary_type)) {
							 expression.setText("\"" + totali18n + "\""); 
						} else {
							expression.setText("\"" + summary_type + "\""); 
						}
                        textField1.setExpression(expression);
                        cellhd.addElement(textField1);
                        cgroup.setTotalHeader(cellhd);
                        
                        cellhd = new JRDesignCellContents();
                        cellhd.setMode(ModeEnum.OPAQUE);
                        cellhd.setBackcolor(bk_color[j]);
                        borderWidth = 1f;
                        cellhd.getLineBox().getLeftPen().setLineWidth(borderWidth);
                        cellhd.getLineBox().getTopPen().setLineWidth(borderWidth);
                        cellhd.getLineBox().getRightPen().setLineWidth(borderWidth);
                        cellhd.getLineBox().getBottomPen().setLineWidth(borderWidth);
                        cellhd.getLineBox().getLeftPen().setLineColor(border_color[j]);
                        cellhd.getLineBox().getTopPen().setLineColor(border_color[j]);
                        cellhd.getLineBox().getRightPen().setLineColor(border_color[j]);
                        cellhd.getLineBox().getBottomPen().setLineColor(border_color[j]);
                        
                        textField.setBlankWhenNull(true);
                        textField.setX(1);
                        textField.setY(1);
                        textField.setWidth(matrix_cell_width-1);
                        textField.setHeight(0);
                        // Nested part headers are left-aligned, unlike the centred single-level
                        // headers.
                        textField.setHorizontalTextAlign(HorizontalTextAlignEnum.LEFT);
                        textField.setStyle(normalStyle);
                        expression = new JRDesignExpression();
                        expression.setValueClass(Date.class);
                        expression.setText("$V{topColumnGroup_" + i+"_"+date_fields[j]+ "} == null ? \""+this.default_null_value+"\" : $V{topColumnGroup_" + i + "_"+date_fields[j]+"} ");  //No I18N
                        textField.setExpression(expression);
                        textField.setForecolor(fr_color[j]);
                        cellhd.addElement(textField);
                        cgroup.setHeader(cellhd);
                        jdct.addColumnGroup(cgroup);	
                        
                    }
                }
            }
          }
        }
        // The measure type follows count_column: Time and Memory become Long, String and Date
        // become Long with the calculation forced to Count, and other types keep their own class.
        // For a String column with summary_type Sum, the measure counts rows while the total
        // headers built above already read totali18n.
        JRDesignCrosstabMeasure mes = new JRDesignCrosstabMeasure();
        mes.setName("summary_column"); //No I18N
        ColumnData measure_col = (ColumnData) hash.get("count_column"); 
        if ("java.sql.Time".equals(measure_col.DATA_TYPE)) {
            mes.setValueClassName("java.lang.Long");
        }else if ("javax.lang.Memory".equals(measure_col.DATA_TYPE)) {
            mes.setValueClassName("java.lang.Long");
        }
        else if (!"java.lang.String".equals(measure_col.DATA_TYPE) && !"java.util.Date".equals(measure_col.DATA_TYPE)){
            mes.setValueClassName(measure_col.DATA_TYPE);
        }else{
            mes.setValueClassName("java.lang.Long");
             summary_type="Count";
        } 
        // An unrecognised summary_type falls through to COUNT.
        if ("Sum".equals(summary_type)) {
            mes.setCalculation(CalculationEnum.SUM);
        } else if ("Avg".equals(summary_type)) {
            mes.setCalculation(CalculationEnum.AVERAGE);
        } else if ("Min".equals(summary_type)) {
            mes.setCalculation(CalculationEnum.LOWEST);
        } else if ("Max".equals(summary_type)) {
            mes.setCalculation(CalculationEnum.HIGHEST);
        } else if("Percentage".equals(summary_type)){
			mes.setValueClassName("java.lang.Double");
			mes.setPercentageType(CrosstabPercentageEnum.GRAND_TOTAL);
			mes.setPercentageCalculatorClassName(JRPercentageCalculatorFactory.DoublePercentageCalculator.class.getName());
		}else {
            mes.setCalculation(CalculationEnum.COUNT);
        }
        // The name is escaped in place before being written into $F{...}; the field was declared
        // in addDatasetFields under the name as it stood then.
        measure_col.DISPLAY_NAME = ReportUtil.getInstance().escapeSpecialCharacters(measure_col.DISPLAY_NAME);
        expression = new JRDesignExpression();
        // Value expressions replace a null field with a zero of the measure's type, so sums and
        // averages treat missing values as 0 and counts include those rows; Time and Date measures
        // use the field unchanged.
        if (!"java.sql.Time".equals(measure_col.DATA_TYPE) && ! "java.util.Date".equals(measure_col.DATA_TYPE)){
            if("javax.lang.Memory".equals(measure_col.DATA_TYPE)){
                expression.setValueClassName("java.lang.Long");
                expression.setText("$F{" + measure_col.DISPLAY_NAME + "} == null ? new Long(0) : $F{" + measure_col.DISPLAY_NAME + "}");
            }else{
            expression.setValueClassName(measure_col.DATA_TYPE);
            if ("java.lang.Integer".equals(measure_col.DATA_TYPE)) {//no i18n
            	 expression.setText("$F{" + measure_col.DISPLAY_NAME + "} == null ? new Integer(0) : $F{" + measure_col.DISPLAY_NAME + "}");
            } else if ("java.lang.Long".equals(measure_col.DATA_TYPE)){
				// A Long measure is averaged as Double unless ReportUtil disables it, and
				// Percentage also needs Double; DATA_TYPE on the caller's ColumnData is switched
				// to Double so the cell text below takes the Double formatting branch. For values
				// 1 and 2 the average is then 1.5 rather than a Long result.
				if((CalculationEnum.AVERAGE==mes.getCalculationValue() && !ReportUtil.getInstance().isReportAverageAsDoubleDisabled()) || "Percentage".equals(summary_type)){//No I18N
					measure_col.DATA_TYPE = "java.lang.Double";
					expression.setValueClassName(measure_col.DATA_TYPE);
					mes.setValueClassName("java.lang.Double");
					expression.setText("$F{" + measure_col.DISPLAY_NAME + "} == null ? new Double(0.0) : "+DefaultReportCustomizer.formatDoubleCell("new Double($F{"+measure_col.DISPLAY_NAME+"}.doubleValue())"));
				}else{
             		expression.setText("$F{" + measure_col.DISPLAY_NAME + "} == null ? new Long(0) : $F{" + measure_col.DISPLAY_NAME + "}");
				}
            } else if ("java.lang.Double".equals(measure_col.DATA_TYPE)) {//no i18n
				  expression.setText("$F{" + measure_col.DISPLAY_NAME+"} == null ? new Double(0.0) : "+DefaultReportCustomizer.formatDoubleCell("new Double($F{"+measure_col.DISPLAY_NAME+"}.doubleValue())"));
			}else if ("java.lang.Boolean".equals(measure_col.DATA_TYPE)) {//no i18n
                expression.setText("$F{" + measure_col.DISPLAY_NAME + "} == null ? Boolean.FALSE : $F{" + measure_col.DISPLAY_NAME + "}");
            } else {
                // Any other type falls back to the string 0 when the field is null.
                expression.setText("$F{" + measure_col.DISPLAY_NAME + "} == null ? \"0\" : $F{" + measure_col.DISPLAY_NAME + "}");
            }
        }
        }else{
        	expression.setValueClassName("java.lang.Long");
		expression.setText("$F{" + measure_col.DISPLAY_NAME + "}");
         }
        mes.setValueExpression(expression);
        jdct.addMeasure(mes);
        
        // The data cell is matrix_cell_width wide with a stretchable height, a white background
        // and grey borders on the right and bottom only.
        JRDesignCrosstabCell cell = new JRDesignCrosstabCell();
        cell.setWidth(matrix_cell_width);
        cell.setHeight(2);
        JRDesignCellContents cellcont = new JRDesignCellContents();
        cellcont.setBackcolor(new Color(255,255,255));
        float borderWidth = 1f;
        cellcont.getLineBox().getBottomPen().setLineWidth(borderWidth);
        cellcont.getLineBox().getRightPen().setLineWidth(borderWidth);
        cellcont.getLineBox().getRightPen().setLineColor(new Color(206, 206, 206));
        cellcont.getLineBox().getBottomPen().setLineColor(new Color(206, 206, 206)); 
        JRDesignTextField textField = new JRDesignTextField();
        textField.setBlankWhenNull(true);
        textField.setTextAdjust(TextAdjustEnum.STRETCH_HEIGHT);
        textField.setPositionType(PositionTypeEnum.FLOAT);
        textField.setPrintWhenDetailOverflows(true);
        textField.getLineBox().setPadding(4);
        textField.setX(1);
        textField.setY(1);
        textField.setWidth(matrix_cell_width-1);
        textField.setHeight(0);
        textField.setHorizontalTextAlign(HorizontalTextAlignEnum.CENTER);
        textField.setStyle(normalStyle);
        expression = new JRDesignExpression();
        // Cell text by type: Time measures other than Count go through TimeFormat.format, Memory
        // through ReportUtil.convert with 0 b for null, Double through formatDoubleCell, and
        // counts of String, Date or Time columns print as Long.
        if ("java.sql.Time".equals(measure_col.DATA_TYPE) && !"Count".equals(summary_type)) {
            expression.setValueClassName("java.lang.String");
            expression.setText("com.adventnet.servicedesk.reports.utils.TimeFormat.format($V{summary_column})");  //No I18N
        } else if (!"java.sql.Time".equals(measure_col.DATA_TYPE) && !"java.lang.String".equals(measure_col.DATA_TYPE) && !"java.util.Date".equals(measure_col.DATA_TYPE)){ 
            if("javax.lang.Memory".equals(measure_col.DATA_TYPE)){
                expression.setValueClass(String.class);
                expression.setText("$V{summary_column} == null ? new Long(0) + \" b\": com.adventnet.servicedesk.reports.utils.ReportUtil.convert($V{summary_column}.longValue())");//No i18n
            }else if("java.lang.Double".equals(measure_col.DATA_TYPE)){
            expression.setValueClassName(measure_col.DATA_TYPE);
			expression.setText(DefaultReportCustomizer.formatDoubleCell("$V{summary_column}"));
    	}else{
			expression.setValueClassName(measure_col.DATA_TYPE);
            expression.setText("$V{summary_column}");
        }
        }else{
        	 expression.setValueClass(Long.class);
             expression.setText("$V{summary_column}");
        }
        textField.setExpression(expression);
        cellcont.addElement(textField);
        cell.setContents(cellcont);
        jdct.addCell(cell);
        // Shown in place of the crosstab when the dataset has no rows; the message is escaped as a
        // Java string literal so quotes in it cannot end the expression string early.
        JRDesignCellContents noDataMessageCell = new JRDesignCellContents();
        JRDesignTextField noMessageText = new JRDesignTextField();
        textField.setHorizontalTextAlign(HorizontalTextAlignEnum.CENTER);
        JRDesignExpression  noDataExpression = new JRDesignExpression();
        String noDataMessage = ReportUtil.getInstance().getNoDataMessage(isWidget);
        noDataExpression.setText("\"" + JRStringUtil.escapeJavaStringLiteral(noDataMessage) +"\"");
        noMessageText.setExpression(noDataExpression);
        noMessageText.setX(0);
        noMessageText.setY(50);
        noMessageText.setWidth(700);
        noMessageText.setHeight(25);
        noMessageText.setHorizontalTextAlign(HorizontalTextAlignEnum.CENTER);
        if(!isWidget){
        	noMessageText.setStyle(boldStyle);
        }
        noMessageText.setForecolor(new Color(102,102,102));
        noMessageText.setFontSize(14f);
        noDataMessageCell.addElement(noMessageText);
        jdct.setWhenNoDataCell(noDataMessageCell);
        // The band goes into the detail section, which the one-row main query fills once when a
        // query is set.
        band.addElement(jdct);
        ((JRDesignSection) jd.getDetailSection()).addBand(band);
    }
}
