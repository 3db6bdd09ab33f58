/*
 * Builds a JasperReports design for a matrix report. Rows are grouped by one column ("left"),
 * columns by another ("top"), and a third column is summarised in each cell by the chosen summary
 * type. Setters store labels, formats, the logo and organization text in fields. getJasperDesign
 * then runs the private builders in a fixed order, each adding to the single JasperDesign created
 * in the constructor. The styles made by addStyle are reused by every later builder, and
 * addDetails decides on the crosstab's data source from whether addDatasetQuery has already set a
 * main query. addDetails also overwrites DISPLAY_NAME on the ColumnData objects passed in with
 * escaped values.
 */
package com.adventnet.servicedesk.reports.utils;

import com.adventnet.servicedesk.utils.SDResourceBundle;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.manageengine.servicedesk.setup.util.CSSUtil;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;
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
import net.sf.jasperreports.engine.type.HorizontalTextAlignEnum;
import net.sf.jasperreports.engine.type.ModeEnum;
import net.sf.jasperreports.engine.type.OrientationEnum;
import net.sf.jasperreports.engine.type.PositionTypeEnum;
import net.sf.jasperreports.engine.type.StretchTypeEnum;
import net.sf.jasperreports.engine.type.WhenNoDataTypeEnum;
import net.sf.jasperreports.engine.util.JRStringUtil;

public class SetupMatrixReportPage {
    
    /**
     * The four styles are created afresh by addStyle on each build. They stay null until
     * getJasperDesign runs, and the title, no-data band and crosstab text fields all point at
     * them.
     */
    private JRDesignStyle normalStyle = null;
    private JRDesignStyle boldStyle = null;
    private JRDesignStyle italicStyle = null;
    private JRDesignStyle titleBoldStyle = null;
    /**
     * The one design that every add* method writes into. It is created only in the constructor, so
     * each call to getJasperDesign adds styles, parameters and datasets to the same object.
     */
    private JasperDesign jd = null;
    /**
     * Path of the header image; addTitle draws it only when the path names an existing regular
     * file.
     */
    private String logo = "report.gif";
    /**
     * Width in pixels of the row header column and of every crosstab cell. The logo width is also
     * derived from it.
     */
    private int matrix_cell_width = 90;
    /**
     * Text used for null or missing group values. It is also passed into the date header
     * expressions; replaceNullValueAs stores it escaped.
     */
    private String default_null_value = "NA";
    private String created_oni18n = "Created on";
    private String totali18n = "Total";
    /**
     * Null means addNoDataBand falls back to its built-in English sentence and then keeps that
     * sentence here.
     */
    private String noDataMessage = null;

    /**
     * Printed at the top right of the title band; addOrganization turns null into an empty string.
     */
    private String address = "";
    /**
     * When set, the title gains a from/to filter line and its lower rule moves down by 22 pixels.
     */
    private ColumnData date_column = null;

    private String creator_info="";
    /**
     * Pattern used both to truncate date group keys to one bucket each and to display those
     * buckets.
     */
    private String groupDateFormat = "MM-dd-yyyy";
    
    /**
     * Pattern for the creation timestamp and for the from/to filter dates in the title.
     */
    private String dformat = "MM-dd-yyyy HH:mm";

    public SetupMatrixReportPage() {
        jd = new JasperDesign();
    }  

    /**
     * Null is ignored, so the default label stays in place.
     */
    public void setCreatedOni18nMessage(String msg){
      if (msg!=null) created_oni18n  = msg;
    }

    /**
     * Null or blank patterns are ignored and the previous pattern is kept.
     */
    public void setGroupDateFormat(String groupDateFormat){
    	if(groupDateFormat == null || groupDateFormat.trim().equals(""))
    		return;
      this.groupDateFormat  = groupDateFormat;
    }

    
    /**
     * Null is ignored. The label is only used as the total header when the summary type is "Sum".
     */
    public void setTotali18nMessage(String msg){
      if (msg!=null) totali18n  = msg;
    }

    /**
     * The value is escaped through ReportUtil when stored, because it is later spliced between
     * double quotes in generated expression text.
     */
    public void replaceNullValueAs(String default_null_value){
      this.default_null_value  = ReportUtil.getInstance().escapeSpecialCharacters(default_null_value);
    }

    /**
     * Must be positive: addTitle grows the logo width in steps of this value until it reaches 160,
     * so zero or a negative width would never end that loop.
     */
    public void setCellWidth(int matrix_cell_width){
      this.matrix_cell_width = matrix_cell_width;
    }

    public void setCellHeight(int matrix_cell_height){
    }


    /**
     * Fixed page settings: landscape orientation, 10-pixel margins on every side, and no spacing
     * between columns.
     */
    private void pageSetup() {
        jd.setName("ManageEngine Report Framework");
        jd.setColumnSpacing(0);
        jd.setLeftMargin(10);
        jd.setRightMargin(10);
        jd.setTopMargin(10);
        jd.setBottomMargin(10);
        jd.setOrientation(OrientationEnum.LANDSCAPE);
        
    }

    /**
     * A null or non-file path is accepted; the title then simply has no image.
     */
    public void setLogo(String logo){
      this.logo = logo;
    }
    /**
     * Entry point that assembles and returns the whole design. top, left and measure_col must be
     * non-null because their fields are read directly. When report_query is null, the crosstab
     * reads the CUSTOM_DATA_SOURCE parameter instead of a query. Widget builds skip both the title
     * band and the no-data band.
     */
    public JasperDesign getJasperDesign(ColumnData top,ColumnData left,ColumnData measure_col, String summary_type,String report_query,Locale locale ,boolean isWidget) throws Exception {
        pageSetup();
        addStyle(locale.getLanguage());
        addParameter();
        // The sub-dataset fields are registered under the DISPLAY_NAME values as passed in, before
        // addDetails escapes those names in place.
        addDatasetFields(top,left,measure_col,report_query);
        // A placeholder main query is set only when a real query exists. Because addDetails checks
        // jd.getQuery(), this step must come before addDetails; it decides whether the crosstab
        // gets a data source expression.
        if(report_query != null){
        	addDatasetQuery();
        }
        if(!isWidget)
        {
        	addTitle(locale);
        }
        addDetails(top,left,measure_col,summary_type,isWidget);
        if(!isWidget)
        {
        	// Must follow addTitle, because the no-data band starts as a clone of the title band.
        	addNoDataBand();
        }
        // With NO_DATA_SECTION, the no-data band prints when the main dataset yields no records.
        // For widgets no such band is set.
        jd.setWhenNoDataType(WhenNoDataTypeEnum.NO_DATA_SECTION);
        return jd;
    }

    /**
     * Clones the title band so that a page with no data still shows the logo, address, title and
     * creator lines. The message then goes at y 121, just under the title's lower rule at 98 or
     * 120, and the band grows from 122 to 145 pixels to hold the 20-pixel field.
     */
    private void addNoDataBand() {
        JRDesignBand band = (JRDesignBand)jd.getTitle().clone();
        band.setHeight(145);
        JRDesignTextField textField = new JRDesignTextField();
        textField.setX(1);
        textField.setY(121);
        textField.setWidth(100001);
        textField.setHeight(20);
        textField.setHorizontalTextAlign(HorizontalTextAlignEnum.CENTER);
        textField.setStyle(boldStyle);
        textField.setForecolor(new Color(0,0,0));
        JRDesignExpression expression = new JRDesignExpression();
        expression.setValueClass(java.lang.String.class);
        // The default is written back into the field, so later builds on the same instance reuse
        // it.
        if(noDataMessage == null){
        	noDataMessage="No data available to generate the report...";
        }
        // The message is pasted unescaped between double quotes, so it must not contain a double
        // quote or a backslash that would end or alter the Java string literal.
        expression.setText("\""+noDataMessage+"\"");
        textField.setExpression( expression );
        band.addElement(textField);
        JRDesignExpression exp = new JRDesignExpression();
        exp.setValueClass(Boolean.class);
        // The band prints only while REPORT_COUNT is 0, that is, when no record was counted.
        exp.setText("$V{REPORT_COUNT}.intValue() == 0 ? Boolean.TRUE : Boolean.FALSE");
        band.setPrintWhenExpression(exp);
        jd.setNoData(band);
    }
    
    /**
     * Passing null makes the next build fall back to the built-in sentence.
     */
    public void addNoDataMessage(String noDataMessage){
    	this.noDataMessage = noDataMessage;
    }

    /**
     * Declares the sub-dataset "subDatasetName", which the crosstab's dataset run in addDetails
     * names. It carries the ParamName, fromdate and todate parameters and report_query as its own
     * query text, which may be null. Fields are then added for the two group columns and, when
     * distinct, the measure column.
     */
    private void addDatasetFields(ColumnData top,ColumnData left,ColumnData measure_col, String report_query) throws Exception {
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

        // With a null top or left column the method returns before jd.addDataset runs, so the
        // dataset is not added to the design.
        if(top == null || left ==null)
        return;       
        JRDesignField field = new JRDesignField();


        // Date and the javax.lang.Memory type are declared as Long fields. The date bucket
        // expressions in addDetails compare the raw value numerically with 0 and -1 and pass it to
        // TimeFormat.getDay.
        if("java.util.Date".equals(left.DATA_TYPE) || "javax.lang.Memory".equals(left.DATA_TYPE)){
            field.setValueClassName("java.lang.Long");
        }else{
            field.setValueClassName(left.DATA_TYPE);
        }
        field.setName(left.DISPLAY_NAME); 
        dsr.addField(field);

        field = new JRDesignField();
        
                    if("java.util.Date".equals(top.DATA_TYPE) || "javax.lang.Memory".equals(top.DATA_TYPE)){
            field.setValueClassName("java.lang.Long");
        }else{
            field.setValueClassName(top.DATA_TYPE);
        }
        field.setName(top.DISPLAY_NAME); 
        dsr.addField(field);

        // The measure gets its own field only when its name differs from both group names. For
        // example, with left and measure both "Status", only two fields are declared and the
        // measure reads the left column's field.
        if(!top.DISPLAY_NAME.equals(measure_col.DISPLAY_NAME) && !left.DISPLAY_NAME.equals(measure_col.DISPLAY_NAME)){
            field = new JRDesignField();
            // Unlike the group columns, a java.sql.Time measure is also declared as Long. This
            // matches the Long arithmetic in the measure expression.
            if("java.util.Date".equals(measure_col.DATA_TYPE) || "java.sql.Time".equals(measure_col.DATA_TYPE) || "javax.lang.Memory".equals(measure_col.DATA_TYPE)){
                field.setValueClassName("java.lang.Long");
            }else{
                field.setValueClassName(measure_col.DATA_TYPE);
            }
            field.setName(measure_col.DISPLAY_NAME); 
            dsr.addField(field);
        }

        jd.addDataset(dsr);
    }    

    /**
     * Picks PDF font name, encoding and embedding by language code and applies the same choice to
     * all four styles. Then the screen font family from CSSUtil, sizes and weights are set on
     * each, and each style is registered with the design. Codes without a branch of their own take
     * their settings from ReportUtil.applyOtherLanguageStyle.
     */
    private void addStyle(String locale) throws Exception {
        normalStyle = new JRDesignStyle();
        boldStyle = new JRDesignStyle();
        italicStyle = new JRDesignStyle();
        titleBoldStyle = new JRDesignStyle();

        /* other languages*/
        if("ja".equals(locale)){
            // Japanese and Chinese use embedded CJK fonts, Korean a non-embedded one, and Polish
            // and Turkish a non-embedded base font with the matching Windows code page.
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

        }else if("zh".equals(locale)){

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

        }else if("pl".equals(locale)){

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
        }else if("tr".equals(locale)){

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
        }else if("ko".equals(locale)){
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

        }else{
            // The returned map is read under three ReportUtil keys; a key that is absent yields a
            // null setting on every style.
            HashMap fontStyle = ReportUtil.getInstance().applyOtherLanguageStyle(locale);

            normalStyle.setPdfFontName((String)fontStyle.get(ReportUtil.pdf_FontName));
            normalStyle.setPdfEncoding((String)fontStyle.get(ReportUtil.pdf_FontEncoding));
            normalStyle.setPdfEmbedded((Boolean)fontStyle.get(ReportUtil.pdf_FontEmbedded));

            boldStyle.setPdfFontName((String)fontStyle.get(ReportUtil.pdf_FontName));
            boldStyle.setPdfEncoding((String)fontStyle.get(ReportUtil.pdf_FontEncoding));
            boldStyle.setPdfEmbedded((Boolean)fontStyle.get(ReportUtil.pdf_FontEmbedded));

            italicStyle.setPdfFontName((String)fontStyle.get(ReportUtil.pdf_FontName));
            italicStyle.setPdfEncoding((String)fontStyle.get(ReportUtil.pdf_FontEncoding));
            italicStyle.setPdfEmbedded((Boolean)fontStyle.get(ReportUtil.pdf_FontEmbedded));

            titleBoldStyle.setPdfFontName((String)fontStyle.get(ReportUtil.pdf_FontName));
            titleBoldStyle.setPdfEncoding((String)fontStyle.get(ReportUtil.pdf_FontEncoding));
            titleBoldStyle.setPdfEmbedded((Boolean)fontStyle.get(ReportUtil.pdf_FontEmbedded));
        }
        
        String fontFamily = CSSUtil.getInstance().getFontFamily();
        // The style names are fixed labels; the actual face comes from fontFamily. normalStyle is
        // the default for elements that set no style. Sizes are 10 for normal and italic, 11 for
        // bold and 14 for the title.
        normalStyle.setName("Arial_Normal");
        normalStyle.setDefault(true);
        normalStyle.setFontName(fontFamily);
        normalStyle.setFontSize(10f);
        jd.addStyle(normalStyle);
        
        boldStyle.setName("Arial_Bold");
        boldStyle.setFontName(fontFamily);
        boldStyle.setFontSize(11f);
        boldStyle.setBold(true);
        jd.addStyle(boldStyle);
        
        italicStyle.setName("Arial_Italic");
        italicStyle.setFontName(fontFamily);
        italicStyle.setFontSize(10f);
        italicStyle.setItalic(true);
        jd.addStyle(italicStyle);

        titleBoldStyle.setName("Arial_Bold_title");
        titleBoldStyle.setFontName(fontFamily);
        titleBoldStyle.setFontSize(14f);
        titleBoldStyle.setBold(true);
        jd.addStyle(titleBoldStyle);
        
        
    }

    /**
     * Main report parameters. Details becomes the crosstab's parameter map, fromdate1 and todate1
     * feed the sub-dataset dates and the title filter line, title fills the title field, and
     * CUSTOM_DATA_SOURCE feeds the crosstab when there is no main query.
     */
    private void addParameter() throws Exception {
        JRDesignParameter parameter = new JRDesignParameter();
        parameter.setName("Details");
        parameter.setValueClass(java.util.Map.class);
        jd.addParameter(parameter);

        parameter = new JRDesignParameter();
        parameter.setName("query");
        parameter.setValueClass(java.lang.String.class);
        jd.addParameter(parameter);

        parameter = new JRDesignParameter();
        parameter.setName("fromdate1");
        parameter.setValueClass(java.lang.Long.class);
        jd.addParameter(parameter);
        parameter = new JRDesignParameter();
        parameter.setName("todate1");
        parameter.setValueClass(java.lang.Long.class);
        jd.addParameter(parameter);
        parameter = new JRDesignParameter();
        parameter.setName("title");
        parameter.setValueClass(java.lang.String.class);
        jd.addParameter(parameter);
        parameter = new JRDesignParameter();
        parameter.setName("CUSTOM_DATA_SOURCE");
        parameter.setValueClassName("com.manageengine.servicedesk.reports.apifw.utils.APIReportCustomDataSource");
        jd.addParameter(parameter);
    }

        
    /**
     * The main query returns one constant row, so the detail band holding the crosstab prints
     * once. The real rows come from the sub-dataset's own query.
     */
    private void addDatasetQuery() throws Exception {
        JRDesignQuery query = new JRDesignQuery();
        query.setText("select 'temp' as time");
        jd.setQuery(query);
    }

    /**
     * Null or blank patterns are ignored.
     */
    public void setDateFormat(String dformat){
      if(dformat == null || dformat.trim().equals(""))
        return;
      this.dformat =  dformat;
    }

    /**
     * Passing null removes the filter line from the title.
     */
    public void setDateFilterColumn(ColumnData date_column){
      this.date_column = date_column;
    }

    /**
     * Null address becomes an empty string because it is later escaped and quoted into an
     * expression. creator_info is stored as given.
     */
    public void addOrganization(String address,String creator_info) throws Exception{
	      if(address == null) {
	            address = "";
	        }
	      	this.address = address;
	      	this.creator_info = creator_info;
	     
    }

    /**
     * Lays out a 122-pixel band. A 50-pixel top strip holds the logo at the left and the address
     * field from x 645, with a blue rule at y 52 under it. The title follows at y 54, the creator
     * and time line at 76, an optional filter line at 98, and a closing rule at 98 or 120.
     */
    private void addTitle(Locale locale) throws Exception {
        JRDesignBand band = new JRDesignBand();
        band.setHeight(122);
        JRDesignLine line = new JRDesignLine();

        line.setX(0);
        line.setY(52);
        line.setWidth(100001);
        line.setHeight(1);
        line.setMode(ModeEnum.OPAQUE);
        line.setForecolor(new Color(115,157,213));
        band.addElement(line);
        JRDesignExpression expression = new JRDesignExpression();

        JRDesignTextField textField = new JRDesignTextField();
        textField.setBlankWhenNull(true);
        textField.setX(645);
        textField.setY(0);
        textField.setWidth(100002);
        textField.setHeight(50);
        textField.setHorizontalTextAlign(HorizontalTextAlignEnum.RIGHT);
        textField.setStyle(titleBoldStyle);
        expression.setValueClass(java.lang.String.class);
        // The address is escaped and placed in a string literal, so the field shows fixed text.
        expression.setText("\""+ReportUtil.getInstance().escapeSpecialCharacters(address)+"\"");
        textField.setExpression( expression );
        band.addElement(textField);

        JRDesignTextField textField1 = new JRDesignTextField();
        textField1.setBlankWhenNull(true);
        textField1.setX(0);
        textField1.setY(54);
        textField1.setWidth(600);
        textField1.setHeight(20);
        textField1.setHorizontalTextAlign(HorizontalTextAlignEnum.LEFT);
        textField1.setStyle(titleBoldStyle);
        textField1.setForecolor(new Color(41,89,148));
        expression = new JRDesignExpression();
        expression.setValueClass(java.lang.String.class);
        // The title text comes from the "title" parameter at fill time.
        expression.setText("$P{title}");
        textField1.setExpression( expression );
        band.addElement(textField1);

        /* username,date */
        textField = new JRDesignTextField();
        textField.setBlankWhenNull(true);
        textField.setX(0);
        textField.setY(76);
        textField.setWidth(600);
        textField.setHeight(20);
        textField.setHorizontalTextAlign(HorizontalTextAlignEnum.LEFT);
        textField.setStyle(normalStyle);
        textField.setForecolor(new Color(41,89,148));
        expression = new JRDesignExpression();
        expression.setValueClass(java.lang.String.class);
        Long userID = ServiceDeskUtil.getInstance().getUserId();
        // Only the timestamp is computed at fill time: the current time, formatted with dformat
        // through TimeZoneUtil for the user. The user id is read now and baked into the expression
        // as a literal, together with the escaped creator text and the created-on label.
        expression.setText("\""+ReportUtil.getInstance().escapeSpecialCharacters(creator_info)+" \" + \""+created_oni18n+" : \" + com.adventnet.servicedesk.util.TimeZoneUtil.getDatePersonalized( new java.util.Date().getTime(),\""+dformat+"\",Long.valueOf("+userID+") )");
        textField.setExpression( expression );
        band.addElement(textField);

        /* report filter info */
        if(date_column!=null){
            // The "from" and "to" words come from the resource bundle for the requested locale.
            SDResourceBundle bnd = new SDResourceBundle(locale);
            textField = new JRDesignTextField();
            textField.setBlankWhenNull(true);
            textField.setX(0);
            textField.setY(98);
            textField.setWidth(600);
            textField.setHeight(20);
            textField.setHorizontalTextAlign(HorizontalTextAlignEnum.LEFT);
            textField.setStyle(normalStyle);
            textField.setForecolor(new Color(41,89,148));
            expression = new JRDesignExpression();
            expression.setValueClass(java.lang.String.class);
            // Escaping is written back into the caller's ColumnData, so a second build with the
            // same object escapes the name again.
            date_column.DISPLAY_NAME=ReportUtil.getInstance().escapeSpecialCharacters(date_column.DISPLAY_NAME);
            // The expression calls longValue() on fromdate1 and todate1, so both parameters must
            // be supplied non-null whenever a date filter column is set.
            expression.setText("\""+date_column.DISPLAY_NAME+" : "+ bnd.getString("sdp.common.date.from") + " \" + com.adventnet.servicedesk.util.TimeZoneUtil.getDatePersonalized( $P{fromdate1}.longValue() ,\""+dformat+"\",Long.valueOf("+userID+")) + \" " + bnd.getString("sdp.common.date.to") + " \" + com.adventnet.servicedesk.util.TimeZoneUtil.getDatePersonalized( $P{todate1}.longValue() ,\""+dformat+"\",Long.valueOf("+userID+"))" );
            textField.setExpression( expression );
            band.addElement(textField);
        }
        
        line = new JRDesignLine();
        line.setX(0);
         
         // The closing rule sits right under the last text line: at 98 without a filter line, and
         // at 120 when the filter line occupies 98 to 118.
         if(date_column == null)
             line.setY(98);
         else
             line.setY(120);
        line.setWidth(100001);
        line.setHeight(1);
        line.setMode(ModeEnum.OPAQUE);
        line.setForecolor(new Color(115,157,213));
        band.addElement(line);

        // A relative logo path is resolved against the process working directory by File.
        if(logo!=null && new File(logo).isFile()){
            try{
                JRDesignImage jimage = new JRDesignImage(new JRBaseReport());
                jimage.setX(1);
                jimage.setY(1);
                // The image width becomes the smallest multiple of the cell width that reaches
                // 160. With the default 90 this gives 90 and then 180; with 50 it gives 200.
                int image_width = matrix_cell_width;
                while(image_width < 160){
                    image_width = image_width + matrix_cell_width;
                }
                jimage.setWidth(image_width);
                jimage.setHeight(50);
                expression = new JRDesignExpression();
                expression.setValueClass(String.class);
                // Backslashes in the path are escaped because the path is written into a Java
                // string literal.
                expression.setText("\""+ReportUtil.escapeBackslash(logo)+"\"");
                jimage.setExpression(expression);
                band.addElement(jimage);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

        jd.setTitle(band);
    }


        
  /**
   * Builds the crosstab and places it in the detail band. It defines one row group from left, one
   * column group from top, a single measure named summary_column and one cell template, each with
   * a total at the end. Header texts run through ReportUtil and StringUtil helpers at fill time.
   */
  private void addDetails(ColumnData top,ColumnData left,ColumnData measure_col, String summary_type,boolean isWidget) throws Exception {

        JRDesignBand band = new JRDesignBand();
        band.setHeight(200);
        JRDesignCrosstab jdct = new JRDesignCrosstab();
        jdct.setX(0);
        jdct.setY(1);
          
        jdct.setWidth(710);   
        jdct.setHeight(180);
          
        /*add dataset*/
        JRDesignCrosstabDataset dst = new JRDesignCrosstabDataset();
        // The dataset name must equal the one declared in addDatasetFields. The custom data source
        // is wired in only when no main query was set, that is, when report_query was null.
        JRDesignDatasetRun jrun = new JRDesignDatasetRun();
        jrun.setDatasetName("subDatasetName");
        if(jd.getQuery() == null){
            JRDesignExpression dataSourceExpression = new JRDesignExpression();
            dataSourceExpression.setText("$P{CUSTOM_DATA_SOURCE}");
            jrun.setDataSourceExpression(dataSourceExpression);
        }

        // ParamName is passed without a value expression.
        JRDesignCrosstabParameter jdctp = new JRDesignCrosstabParameter();
        jdctp.setName("ParamName");
        jdctp.setValueClassName("java.lang.String");
        jrun.addParameter(jdctp);

        // The sub-dataset's fromdate and todate take the main parameters fromdate1 and todate1, so
        // its query can refer to $P{fromdate} and $P{todate}.
        jdctp = new JRDesignCrosstabParameter();
        jdctp.setName("fromdate");
        jdctp.setValueClassName("java.lang.Long");
        JRDesignExpression ex = new JRDesignExpression();
        ex.setValueClass(java.lang.Long.class);
        ex.setText("$P{fromdate1}");
        jdctp.setExpression(ex);
        jrun.addParameter(jdctp);
        jdctp = new JRDesignCrosstabParameter();
        jdctp.setName("todate");
        jdctp.setValueClassName("java.lang.Long");
        ex = new JRDesignExpression();
        ex.setValueClass(java.lang.Long.class);
        ex.setText("$P{todate1}");
        jdctp.setExpression(ex);
        jrun.addParameter(jdctp);


        JRDesignExpression expression = new JRDesignExpression();
        expression.setValueClass(java.util.Map.class);
   
        // Entries of the Details map become parameters of the sub-dataset run, by key.
        expression.setText("$P{Details}");
        jrun.setParametersMapExpression(expression );
        dst.setDatasetRun(jrun);
        jdct.setDataset(dst);
        
          
        /*left column*/
        JRDesignCrosstabRowGroup group = new JRDesignCrosstabRowGroup();
        // END adds a total row below the last group row, labelled by the total header built
        // further down.
        group.setTotalPosition(CrosstabTotalPositionEnum.END);
        group.setName("leftColumnGroup");
        group.setWidth(matrix_cell_width);
        JRDesignCrosstabBucket bucket = new JRDesignCrosstabBucket();
        
        // Escaped and written back before any $F{} reference is built, so every expression below
        // uses the escaped name.
        left.DISPLAY_NAME=ReportUtil.getInstance().escapeSpecialCharacters(left.DISPLAY_NAME);
        bucket.setValueClassName(left.DATA_TYPE);
        expression = new JRDesignExpression();
        
        // A raw value of 0 or -1 gives a null bucket. Any other value is formatted to text with
        // groupDateFormat and parsed back, dropping finer detail. With "MM-dd-yyyy", two
        // timestamps at 09:00 and 17:00 on one day become the same midnight Date and share a row.
        if("java.util.Date".equals(left.DATA_TYPE)){
        	
        	expression.setValueClassName("java.util.Date");
            bucket.setValueClassName("java.util.Date");
            
            expression.setText("$F{"+left.DISPLAY_NAME+"} == 0 || $F{"+left.DISPLAY_NAME+"} == -1 ? null : new SimpleDateFormat(\""+groupDateFormat+"\").parse(com.adventnet.servicedesk.reports.utils.TimeFormat.getDay($F{"+left.DISPLAY_NAME+"}, \""+groupDateFormat+"\",\""+default_null_value+"\"))");
        }else{
            expression.setValueClassName(left.DATA_TYPE);
            // Null strings are mapped to the null-value text, so they form one bucket shown as
            // "NA" by default. Other non-date types keep their raw value.
            if("java.lang.String".equals(left.DATA_TYPE)) {
      expression.setText("$F{"+left.DISPLAY_NAME+"} == null ? \""+default_null_value+"\" : $F{"+left.DISPLAY_NAME+"}");
      } else {
         expression.setText("$F{"+left.DISPLAY_NAME+"}");
      }

        }
        bucket.setExpression(expression);
        group.setBucket(bucket);
                   
        // Group header cell with a light blue fill, light grey top and left borders, and dark
        // right and bottom borders. The same look is repeated for the total header and the column
        // headers.
        JRDesignCellContents cellhd = new  JRDesignCellContents();
        cellhd.setMode(ModeEnum.OPAQUE);
        cellhd.setBackcolor(new Color(180,202,230));
        float borderWidth = 1;
        cellhd.getLineBox().getLeftPen().setLineWidth(borderWidth);
        cellhd.getLineBox().getTopPen().setLineWidth(borderWidth);
        cellhd.getLineBox().getRightPen().setLineWidth(borderWidth);
        cellhd.getLineBox().getBottomPen().setLineWidth(borderWidth);
        cellhd.getLineBox().getLeftPen().setLineColor(new Color(230,230,230));
        cellhd.getLineBox().getTopPen().setLineColor(new Color(230,230,230));
        cellhd.getLineBox().getRightPen().setLineColor(new Color(84,101,100));
        cellhd.getLineBox().getBottomPen().setLineColor(new Color(84,101,100));
          
        JRDesignTextField textField = new JRDesignTextField();
        textField.setBlankWhenNull(true);
        textField.setStretchWithOverflow(true);
        textField.setPositionType(PositionTypeEnum.FLOAT);
        textField.setPrintWhenDetailOverflows(true);
        textField.getLineBox().setTopPadding(5);
        textField.getLineBox().setBottomPadding(5);
        textField.setX(1);
        textField.setY(1);
        // The field is inset 1 pixel and starts with height 0. Stretch-with-overflow grows it to
        // fit the text, and the 5-pixel top and bottom padding keeps the text off the borders.
        textField.setWidth(matrix_cell_width-1);
        textField.setHeight(0);
        textField.setHorizontalTextAlign(HorizontalTextAlignEnum.CENTER);
        textField.setStyle(normalStyle);
        expression = new JRDesignExpression();

        if("java.util.Date".equals(left.DATA_TYPE)){
            expression.setValueClassName("java.util.Date");
            textField.setPattern(groupDateFormat);
            // Date headers are formatted by ReportUtil's time-zone-based expression, with the
            // null-value text and dformat.
            expression.setText(ReportUtil.getInstance().getExpressionTextTimeZoneBased("$V{leftColumnGroup}",default_null_value,dformat,true));

        }else{
            expression.setValueClassName(left.DATA_TYPE);
            String columnName = left.COLUMN_NAME;
            String submoduleID = left.SMID;
            String type = left.DATA_TYPE;
            Boolean isTextAreaColumn = false;
            // Only text-like types are checked against ReportUtil.isTextAreaColumn, using the
            // column name and SMID. A failed check is printed and the column is treated as plain
            // text.
            if("javax.lang.Text".equals(type) || "java.sql.Clob".equals(type) || "java.lang.Object".equals(type) || "java.lang.String".equals(type)){
                try{
                    isTextAreaColumn = ReportUtil.getInstance().isTextAreaColumn(columnName, submoduleID);
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
            if(isTextAreaColumn){
           // For text area columns, empty or whitespace-only values show the null-value text.
           // Otherwise the value is stripped of HTML, has its escaping reverted, and is passed
           // through replaceVulnarableChar. The call to trim() needs the group value to be a
           // String.
           expression.setText("$V{leftColumnGroup}==null || $V{leftColumnGroup}.trim().equals(\"\") ? \""+default_null_value+"\" :  com.adventnet.servicedesk.common.StringUtil.getInstance().replaceVulnarableChar(com.adventnet.servicedesk.reports.utils.ReportUtil.getInstance().revertSpecialCharacters(com.adventnet.servicedesk.common.StringUtil.getInstance().getUnHTMLTrimmedString($V{leftColumnGroup}.toString(), -1)))");
            }
            else{
           // Plain columns only pass the bucket value through replaceVulnarableChar.
           expression.setText("com.adventnet.servicedesk.common.StringUtil.getInstance().replaceVulnarableChar($V{leftColumnGroup}.toString())");
        }

        }
        textField.setForecolor(new Color(0,0,0));
        textField.setExpression(expression);
        cellhd.addElement(textField);

        group.setHeader(cellhd);

        // Row total header: same colours and borders, but the fill comes from the opaque text
        // field rather than from the cell.
        JRDesignCellContents cellhdt = new  JRDesignCellContents();
        cellhdt.setBackcolor(new Color(180,202,230));
        borderWidth = 1;
        cellhdt.getLineBox().getLeftPen().setLineWidth(borderWidth);
        cellhdt.getLineBox().getTopPen().setLineWidth(borderWidth);
        cellhdt.getLineBox().getRightPen().setLineWidth(borderWidth);
        cellhdt.getLineBox().getBottomPen().setLineWidth(borderWidth);
        cellhdt.getLineBox().getLeftPen().setLineColor(new Color(230,230,230));
        cellhdt.getLineBox().getTopPen().setLineColor(new Color(230,230,230));
        cellhdt.getLineBox().getRightPen().setLineColor(new Color(84,101,100));
        cellhdt.getLineBox().getBottomPen().setLineColor(new Color(84,101,100));
          
        textField = new JRDesignTextField();
          
        textField.setStretchWithOverflow(true);
        textField.setPositionType(PositionTypeEnum.FLOAT);
        textField.setPrintWhenDetailOverflows(true);
        textField.getLineBox().setTopPadding(5);
        textField.getLineBox().setBottomPadding(5);
        textField.setBlankWhenNull(true);
        textField.setX(1);
        textField.setY(1);
        textField.setWidth(matrix_cell_width-1);
        textField.setHeight(0);
        textField.setStyle(boldStyle);
        textField.setMode(ModeEnum.OPAQUE);
        textField.setHorizontalTextAlign(HorizontalTextAlignEnum.CENTER);
        textField.setBackcolor(new Color(180,202,230));
        textField.setForecolor(new Color(0,0,0));
        expression = new JRDesignExpression();
          expression.setValueClassName("java.lang.String");
          // "Sum" shows the localized total label; any other type is shown as its own name plus a
          // space, such as "Avg ". This uses summary_type as passed; the switch to Count for
          // string or date measures happens only later, in the measure section.
          if("Sum".equals(summary_type))
          {
          expression.setText("\"" + totali18n+ " \"");
          }
          else
          {
        	  expression.setText("\"" + summary_type+ " \"");
          }
        textField.setExpression(expression);
        cellhdt.addElement(textField);

        group.setTotalHeader(cellhdt);

        jdct.addRowGroup(group);

           
        /*top column*/
        JRDesignCrosstabColumnGroup cgroup = new JRDesignCrosstabColumnGroup();
        // The small height is only a minimum; the header text fields stretch to their content.
        cgroup.setTotalPosition(CrosstabTotalPositionEnum.END);
        cgroup.setName("topColumnGroup");
        cgroup.setHeight(2);

        bucket = new JRDesignCrosstabBucket();
        bucket.setValueClassName(top.DATA_TYPE);
        expression = new JRDesignExpression();
        
        // Mirrors the left column: the escaped name is written back into the caller's object
        // before use.
        top.DISPLAY_NAME=ReportUtil.getInstance().escapeSpecialCharacters(top.DISPLAY_NAME);
        // Same day-truncating bucket as the left group, with 0 and -1 treated as null.
        if("java.util.Date".equals(top.DATA_TYPE)){
            expression.setValueClassName("java.util.Date");
            bucket.setValueClassName("java.util.Date");
         expression.setText("$F{"+top.DISPLAY_NAME+"} == 0 || $F{"+top.DISPLAY_NAME+"} == -1 ? null : new SimpleDateFormat(\""+groupDateFormat+"\").parse(com.adventnet.servicedesk.reports.utils.TimeFormat.getDay($F{"+top.DISPLAY_NAME+"}, \""+groupDateFormat+"\",\""+default_null_value+"\"))");
        }else{
            expression.setValueClassName(top.DATA_TYPE);
          if("java.lang.String".equals(top.DATA_TYPE)) {
        expression.setText("$F{"+top.DISPLAY_NAME+"} == null ? \""+default_null_value+"\" : $F{"+top.DISPLAY_NAME+"}");
        } else {
           expression.setText("$F{"+top.DISPLAY_NAME+"}");
        }
        }
        
        bucket.setExpression(expression);
        cgroup.setBucket(bucket);


        cellhd = new  JRDesignCellContents();
        cellhd.setMode(ModeEnum.OPAQUE);
        cellhd.setBackcolor(new Color(180,202,230));
        borderWidth = 1;
        cellhd.getLineBox().getLeftPen().setLineWidth(borderWidth);
        cellhd.getLineBox().getTopPen().setLineWidth(borderWidth);
        cellhd.getLineBox().getRightPen().setLineWidth(borderWidth);
        cellhd.getLineBox().getBottomPen().setLineWidth(borderWidth);
        cellhd.getLineBox().getLeftPen().setLineColor(new Color(230,230,230));
        cellhd.getLineBox().getTopPen().setLineColor(new Color(230,230,230));
        cellhd.getLineBox().getRightPen().setLineColor(new Color(84,101,100));
        cellhd.getLineBox().getBottomPen().setLineColor(new Color(84,101,100));
          
        textField = new JRDesignTextField();
          
        textField.setStretchWithOverflow(true);
        textField.setPositionType(PositionTypeEnum.FLOAT);
        textField.setPrintWhenDetailOverflows(true);
        textField.getLineBox().setTopPadding(5);
        textField.getLineBox().setBottomPadding(5);
        textField.setBlankWhenNull(true);
        textField.setX(1);
        textField.setY(1);
        textField.setWidth(matrix_cell_width-1);
        textField.setHeight(0);
        textField.setStyle(boldStyle);
        textField.setMode(ModeEnum.OPAQUE);
        textField.setBackcolor(new Color(180,202,230));
        textField.setHorizontalTextAlign(HorizontalTextAlignEnum.CENTER);
        
        textField.setForecolor(new Color(0,0,0));
        expression = new JRDesignExpression();
        expression.setValueClassName("java.lang.String");
        // Column total header label, chosen by the same rule as the row total header.
        if("Sum".equals(summary_type))
        {
        expression.setText("\"" + totali18n+ " \"");
        }
        else
        {
      	  expression.setText("\"" + summary_type+ " \"");
        }
        textField.setExpression(expression);
        cellhd.addElement(textField);

        cgroup.setTotalHeader(cellhd);


        cellhd = new JRDesignCellContents();
        cellhd.setMode(ModeEnum.OPAQUE);
        cellhd.setBackcolor(new Color(180,202,230));
        borderWidth = 1;
        cellhd.getLineBox().getLeftPen().setLineWidth(borderWidth);
        cellhd.getLineBox().getTopPen().setLineWidth(borderWidth);
        cellhd.getLineBox().getRightPen().setLineWidth(borderWidth);
        cellhd.getLineBox().getBottomPen().setLineWidth(borderWidth);
        cellhd.getLineBox().getLeftPen().setLineColor(new Color(230,230,230));
        cellhd.getLineBox().getTopPen().setLineColor(new Color(230,230,230));
        cellhd.getLineBox().getRightPen().setLineColor(new Color(84,101,100));
        cellhd.getLineBox().getBottomPen().setLineColor(new Color(84,101,100));
        textField = new JRDesignTextField();
        textField.setBlankWhenNull(true);
        textField.setStretchWithOverflow(true);
        textField.setPositionType(PositionTypeEnum.FLOAT);
        textField.setPrintWhenDetailOverflows(true);
        textField.getLineBox().setTopPadding(5);
        textField.getLineBox().setBottomPadding(5);
        textField.setX(1);
        textField.setY(1);
        textField.setWidth(matrix_cell_width-1);
        textField.setHeight(0);
        textField.setHorizontalTextAlign(HorizontalTextAlignEnum.CENTER);
        textField.setStyle(normalStyle);
        expression = new JRDesignExpression();

        // Column headers use the same date and text-area handling as the row headers, here based
        // on the topColumnGroup variable.
        if("java.util.Date".equals(top.DATA_TYPE)){
            expression.setValueClassName("java.util.Date");
            textField.setPattern(groupDateFormat);
            expression.setText(ReportUtil.getInstance().getExpressionTextTimeZoneBased("$V{topColumnGroup}",default_null_value,dformat,true));
        }else{
            expression.setValueClassName(top.DATA_TYPE);
            Boolean isTextAreaColumn = false;
            String columnName = top.COLUMN_NAME;
            String submoduleID = top.SMID;
            String type = top.DATA_TYPE;
            if("javax.lang.Text".equals(type) || "java.sql.Clob".equals(type) || "java.lang.Object".equals(type) || "java.lang.String".equals(type)){
                try{
                    isTextAreaColumn = ReportUtil.getInstance().isTextAreaColumn(columnName, submoduleID);
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
            if(isTextAreaColumn){
             expression.setText("$V{topColumnGroup}==null || $V{topColumnGroup}.trim().equals(\"\") ? \""+default_null_value+"\" :  com.adventnet.servicedesk.common.StringUtil.getInstance().replaceVulnarableChar(com.adventnet.servicedesk.reports.utils.ReportUtil.getInstance().revertSpecialCharacters(com.adventnet.servicedesk.common.StringUtil.getInstance().getUnHTMLTrimmedString($V{topColumnGroup}.toString(), -1)))");
            }
            else{
           expression.setText("com.adventnet.servicedesk.common.StringUtil.getInstance().replaceVulnarableChar($V{topColumnGroup}.toString())");
            }
        }

        textField.setForecolor(new Color(0,0,0));
        textField.setExpression(expression);
        cellhd.addElement(textField);

        cgroup.setHeader(cellhd);

        jdct.addColumnGroup(cgroup);

        /*measure col*/
        JRDesignCrosstabMeasure mes = new JRDesignCrosstabMeasure();
        // The cell expression below reads this measure as $V{summary_column}.
        mes.setName("summary_column");
        boolean isDouble=false;
	      
        measure_col.DISPLAY_NAME=ReportUtil.getInstance().escapeSpecialCharacters(measure_col.DISPLAY_NAME);
         
        // Time and the javax.lang.Memory type are accumulated as Long.
        if ("java.sql.Time".equals(measure_col.DATA_TYPE)){
            /* Time values are held as long */
            mes.setValueClassName("java.lang.Long");
        }else if("javax.lang.Memory".equals(measure_col.DATA_TYPE)) {
            mes.setValueClassName("java.lang.Long");
        } else if("java.lang.String".equals(measure_col.DATA_TYPE) || "java.util.Date".equals(measure_col.DATA_TYPE)){
            /* When columns of either string or date is present in measure then summary column is count only*/
            mes.setValueClassName("java.lang.Long");
            // A string or date column can only be counted. For example, a request for "Sum" over a
            // String column becomes a COUNT calculation.
            summary_type = "Count";
        }else{
            mes.setValueClassName(measure_col.DATA_TYPE);
        }
        // Summary names map to SUM, AVERAGE, LOWEST and HIGHEST, and any unmatched name falls back
        // to COUNT. "Percentage" sets no calculation here: it switches the measure to Double and
        // expresses each cell as a share of the grand total.
        if("Sum".equals(summary_type)){
            mes.setCalculation(CalculationEnum.SUM);
        }else if("Avg".equals(summary_type)){
            mes.setCalculation(CalculationEnum.AVERAGE);
        }else if("Min".equals(summary_type)){
            mes.setCalculation(CalculationEnum.LOWEST);
        }else if("Max".equals(summary_type)){
            mes.setCalculation(CalculationEnum.HIGHEST);
        }
        else if("Percentage".equals(summary_type)){
        	 mes.setValueClassName("java.lang.Double");
        	 mes.setPercentageType(CrosstabPercentageEnum.GRAND_TOTAL);
     		 mes.setPercentageCalculatorClassName(JRPercentageCalculatorFactory.DoublePercentageCalculator.class.getName());	
        }
        else{
            mes.setCalculation(CalculationEnum.COUNT);
        }
        
        expression = new JRDesignExpression();

        if("java.sql.Time".equals(measure_col.DATA_TYPE) || "java.util.Date".equals(measure_col.DATA_TYPE)){
            expression.setValueClassName("java.lang.Long");
            // Milliseconds are cut to whole seconds, because the long division happens before
            // Math.round. For example, 12999 becomes 12 and then 12000.
            expression.setText("new Long(Math.round($F{"+measure_col.DISPLAY_NAME+"}.longValue()/1000l) * 1000l)");
        }else if("javax.lang.Memory".equals(measure_col.DATA_TYPE)) {
            expression.setValueClassName("java.lang.Long");
            // Null sizes count as 0.
            expression.setText("$F{"+measure_col.DISPLAY_NAME+"} == null ? new Long(0) : $F{"+measure_col.DISPLAY_NAME+"}");
        }else{
            expression.setValueClassName(measure_col.DATA_TYPE);
            if("java.lang.Integer".equals(measure_col.DATA_TYPE)){
            	// Null integers become 0 before they are summarised.
            	expression.setText("$F{"+measure_col.DISPLAY_NAME+"} == null ? new Integer(0) : $F{"+measure_col.DISPLAY_NAME+"}");
            }else if("java.lang.Long".equals(measure_col.DATA_TYPE)){
            	// average (unless disabled) and percentage of long values are computed as double
            	if((CalculationEnum.AVERAGE == mes.getCalculationValue() && !ReportUtil.getInstance().isReportAverageAsDoubleDisabled()) || "Percentage".equals(summary_type)) {
            		isDouble=true;
            		expression.setValueClassName("java.lang.Double");
            		mes.setValueClassName("java.lang.Double");
            		expression.setText("$F{"+measure_col.DISPLAY_NAME+"} == null ? new Double(0.0) : " +DefaultReportCustomizer.formatDoubleCell("new Double($F{"+measure_col.DISPLAY_NAME+"})"));
            	}
            	else {
            		expression.setText("$F{"+measure_col.DISPLAY_NAME+"} == null ? new Long(0) : $F{"+measure_col.DISPLAY_NAME+"}");
            	} 
            }
            else if("java.lang.Double".equals(measure_col.DATA_TYPE)){
            	// Null doubles become 0.0, and non-null ones are wrapped by
            	// DefaultReportCustomizer.formatDoubleCell.
            	expression.setText("$F{"+measure_col.DISPLAY_NAME+"} == null ? new Double(0.0) : " +DefaultReportCustomizer.formatDoubleCell("$F{"+measure_col.DISPLAY_NAME+"}"));
            }
            else{
                expression.setText("$F{"+measure_col.DISPLAY_NAME+"}");
            }
        }
        
          
        mes.setValueExpression(expression);
        jdct.addMeasure(mes);

        /*cell*/
        JRDesignCrosstabCell cell = new JRDesignCrosstabCell();
        // A single cell template of the standard cell width. Its 2-pixel height is a minimum, and
        // the text field inside stretches with the row's element group.
        cell.setWidth(matrix_cell_width);
        cell.setHeight(2);
        JRDesignCellContents cellcont = new JRDesignCellContents();
        cellcont.setBackcolor(new Color(255,255,255));
        // borderWidth is still 1 from the header cells.
        cellcont.getLineBox().getBottomPen().setLineWidth(borderWidth);
        cellcont.getLineBox().getRightPen().setLineWidth(borderWidth);
        cellcont.getLineBox().getRightPen().setLineColor(new Color(74,117,164));
        cellcont.getLineBox().getBottomPen().setLineColor(new Color(74,117,164));
        textField = new JRDesignTextField();
        textField.setBlankWhenNull(true);
        textField.setStretchWithOverflow(true);
        textField.setPositionType(PositionTypeEnum.FLOAT);
        textField.setPrintWhenDetailOverflows(true);
        textField.getLineBox().setTopPadding(5);
        textField.getLineBox().setBottomPadding(5);
        textField.setStretchType(StretchTypeEnum.ELEMENT_GROUP_HEIGHT);
        textField.setX(1);
        textField.setY(1);
        textField.setWidth(matrix_cell_width-1);
        textField.setHeight(0);
        textField.setHorizontalTextAlign(HorizontalTextAlignEnum.CENTER);
        textField.setStyle(normalStyle);
        expression = new JRDesignExpression();

        // A Time measure prints through TimeFormat.format after the same cut to whole seconds. A
        // Count over a Time column skips this branch and reaches the last branch, which prints the
        // raw Long count.
        if("java.sql.Time".equals(measure_col.DATA_TYPE) && !"Count".equals(summary_type)){
            expression.setValueClassName("java.lang.String");
            expression.setText("com.adventnet.servicedesk.reports.utils.TimeFormat.format(new Long(Math.round($V{summary_column}.longValue()/1000L) * 1000L))");
        }else if(!"java.sql.Time".equals(measure_col.DATA_TYPE) && !"java.lang.String".equals(measure_col.DATA_TYPE) && !"java.util.Date".equals(measure_col.DATA_TYPE)){
            // Sizes are shown as text from ReportUtil.convert, and a null total shows "0 b".
            if("javax.lang.Memory".equals(measure_col.DATA_TYPE)) {
                expression.setValueClass(java.lang.String.class);
                expression.setText("$V{summary_column} == null ? new Long(0) + \" b\": com.adventnet.servicedesk.reports.utils.ReportUtil.convert($V{summary_column}.longValue())");
            } else if("java.lang.Double".equals(measure_col.DATA_TYPE)||isDouble) {
                expression.setValueClassName(measure_col.DATA_TYPE);
                expression.setText(DefaultReportCustomizer.formatDoubleCell("$V{summary_column}"));
            } else {
                expression.setValueClassName(measure_col.DATA_TYPE);
                expression.setText("$V{summary_column}");
            }
        }else{
            expression.setValueClass(java.lang.Long.class);
            expression.setText("$V{summary_column}");
        }
        textField.setExpression(expression);

        cellcont.addElement(textField);
        cell.setContents(cellcont);

        jdct.addCell(cell);

        /* no data message cell */
        
        JRDesignCellContents noDataMessageCell = new JRDesignCellContents(); 
        // Content shown when the crosstab receives no data. The message comes from
        // ReportUtil.getNoDataMessage for widget or full mode and is escaped with JRStringUtil
        // before it is quoted into the expression.
        JRDesignTextField noMessageText = new JRDesignTextField();
        textField.setHorizontalTextAlign(HorizontalTextAlignEnum.CENTER); 
        JRDesignExpression noDataExpression = new JRDesignExpression();
        String noDataMessage = ReportUtil.getInstance().getNoDataMessage(isWidget);
                noDataExpression.setText("\""+JRStringUtil.escapeJavaStringLiteral(noDataMessage)+"\"");                
                noMessageText.setExpression(noDataExpression);
                noMessageText.setX(0);
                noMessageText.setY(50); 
                noMessageText.setWidth(700);
                noMessageText.setHeight(25);
                noMessageText.setHorizontalTextAlign(HorizontalTextAlignEnum.CENTER);
                // The bold style applies only outside widgets. The grey colour and 14-point size
                // are set on the element in both modes.
                if(!isWidget){
                    noMessageText.setStyle(boldStyle);
                }
                        noMessageText.setForecolor(new Color(102,102,102));
            noMessageText.setFontSize(14f);
                noDataMessageCell.addElement(noMessageText);
                jdct.setWhenNoDataCell(noDataMessageCell);
                
        // The crosstab sits in a 200-pixel detail band, which prints once for each main-dataset
        // record.
        band.addElement(jdct); 
        ((JRDesignSection) jd.getDetailSection()).addBand(band);
        
  }

}
