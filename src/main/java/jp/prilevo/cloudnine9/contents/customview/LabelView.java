/*
 * A TextView that shows either fixed text or a formatted time, configured from parsed content
 * attributes, and sized to a computed number of wrapped lines. setAttributes/setAttribute and
 * parse fill the annotated fields and the list of format rules. init then applies colours, size,
 * typeface and gravity, and works out the line count and ellipsizing. Layout-tree and lifecycle
 * calls are forwarded to a ViewDelegation. changeText and updateTime re-render through
 * createDispText, and a static typeface cache is shared by every instance.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.cache.TerminalInfoCache;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.constants.EnumConst.ATTRIBUTE_ALIGN;
import jp.prilevo.cloudnine9.constants.EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT;
import jp.prilevo.cloudnine9.constants.EnumConst.ATTRIBUTE_WEIGHT;
import jp.prilevo.cloudnine9.contents.customview.ViewDelegation.Dimension;
import jp.prilevo.cloudnine9.datacontainer.contents.DateFormatRule;
import jp.prilevo.cloudnine9.datacontainer.contents.FormatRule;
import jp.prilevo.cloudnine9.logic.BindParamManager;
import jp.prilevo.cloudnine9.parser.ComponentAttribute;
import jp.prilevo.cloudnine9.parser.ComponentAttribute.AttributeType;
import jp.prilevo.cloudnine9.parser.ComponentAttribute.ScalingType;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;
import jp.prilevo.cloudnine9.parser.IContentParseExtendable;
import jp.prilevo.cloudnine9.utility.FileUtil;
import jp.prilevo.cloudnine9.utility.StringUtil;

public class LabelView extends TextView implements ICustomView, IContentParseExtendable,ITextChange,ITimeUpdate,IAttributeHolder {
    /**
     * Size in pixels, since init applies it with COMPLEX_UNIT_PX; the field default is passed
     * through numberRegulator in the constructor, while a parsed value replaces it in
     * setAttribute.
     */
    @ComponentAttribute(type=AttributeType.INTEGER,scaling=ScalingType.FONT_SIZE,defaultValue="14")
    private int size=14;
    @ComponentAttribute(type=AttributeType.STRING,scaling=ScalingType.NO_SCALING,defaultValue="")
    private String font;
    @ComponentAttribute(type=AttributeType.STRING,scaling=ScalingType.NO_SCALING,defaultValue="")
    private String value;
    @ComponentAttribute(type=AttributeType.ENUM,scaling=ScalingType.NO_SCALING,defaultValue="normal")
    private EnumConst.ATTRIBUTE_WEIGHT weight=EnumConst.ATTRIBUTE_WEIGHT.normal;
    @ComponentAttribute(type=AttributeType.ENUM,scaling=ScalingType.NO_SCALING,defaultValue="left")
    private EnumConst.ATTRIBUTE_ALIGN align=EnumConst.ATTRIBUTE_ALIGN.left;
    @ComponentAttribute(type=AttributeType.COLOR,scaling=ScalingType.NO_SCALING,defaultValue="#FFFFFF00")
    private int bgcolor = Color.TRANSPARENT;
    @ComponentAttribute(type=AttributeType.COLOR,scaling=ScalingType.NO_SCALING,defaultValue="#000000")
    private int color= Color.BLACK;
    @ComponentAttribute(type=AttributeType.ENUM,scaling=ScalingType.NO_SCALING,defaultValue="normal")
    private EnumConst.ATTRIBUTE_TYPE type=EnumConst.ATTRIBUTE_TYPE.normal;
    @ComponentAttribute(type=AttributeType.ENUM,scaling=ScalingType.NO_SCALING,defaultValue="normal")
    private EnumConst.ATTRIBUTE_MODE mode=EnumConst.ATTRIBUTE_MODE.normal;
    /**
     * Zero means no explicit count; 1 always forces one line with an end ellipsis, and a larger
     * value is used only when the height is auto.
     */
    @ComponentAttribute(type=AttributeType.LINES,scaling=ScalingType.NO_SCALING,defaultValue="0")
    private int lines=0;

    private ViewDelegation _delegate;

    /**
     * Keyed by the font attribute as written, a null key included; entries are added and never
     * removed, so a font is loaded once for all labels.
     */
    private static HashMap<String, Typeface> _typefacesCache = new HashMap<String, Typeface>();

    public LabelView(Context context) {
        super(context);
        size = TerminalInfoCache.getInstance().numberRegulator(size);
        _delegate = new ViewDelegation(this);
    }

    // newLabel の後に呼ぶ
    @Override
    public void init(HashMap<String, String> params){
        // Android 9以上は余白を削除
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // This setter exists only from API 28; it removes extra fallback-font spacing so that
            // rendered line heights match the ascent, descent and leading used by getMaxLine and
            // calcSize.
            setFallbackLineSpacing(false);
        }

        // Runs before anything else because setTextLines reads the width and height that the
        // delegate's base info holds afterwards.
        _delegate.init(params); // base の処理

        // 置換データを上書きする
        this.value = BindParamManager.replace(this.value);

        // Shows the bound value already passed through createDispText, so time labels are
        // formatted from the first draw.
        super.setText(createDispText(value));
        super.setGravity(createGravity());
        super.setBackgroundColor(bgcolor);
        super.setTextColor(color);
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        // Line counting measures with getPaint(), so the size and the typeface are set first.
        super.setTypeface(this.createTypeface(), (this.weight != null && EnumConst.ATTRIBUTE_WEIGHT.bold == weight) ? Typeface.BOLD : Typeface.NORMAL);
        // Must come before setEllipsize, which reads the mIsTruncateEnd flag this sets.
        this.setTextLines();
        this.setEllipsize();
    }

    /*
    * 行数の設定
    */
    private void setTextLines(){
        ViewBaseInfo vb = _delegate.getBaseInfo();
        int width = vb.getWidth();
        int height = vb.getHeight();
        // With a negative width no wrap can be computed, so the line fields and filters keep their
        // earlier values.
        if(width < 0){
            return;
        }

        mIsTruncateEnd = false;
        // 高さ設定の行数を取得
        mTextLines = this.getLines(createDispText(this.getValue()), this.getPaint(), width);
        mTextMaxLines = this.getMaxLine(height);

        // auto or label line 指定の場合 line 設定を行う
        if(height == EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.auto.getValue() && lines > 0 ||
                lines == 1){
            mTextLines = lines;
        }

        // はみ出る場合は maxline
        if(mTextLines > mTextMaxLines){
            mTextLines = mTextMaxLines;
            mIsTruncateEnd = true;
        }

        this.setLines(mTextLines);

        // Multi-line text gets a WrapTextFilter, and mIsTextFilter switches onLayout and length()
        // to use the recorded unfiltered text.
        if(mTextLines > 1) {
            setFilters(new InputFilter[]{
                    new WrapTextFilter(this)
            });
            mIsTextFilter = true;
        } else {
            mIsTextFilter = false;
        }
    }

    /**
     * Auto height means no limit; otherwise the first line takes the full glyph height and each
     * further line adds height plus leading. E.g. componentHeight 100, glyph height 20, leading 5:
     * (100-20)/25 = 3.2, truncated to 3, plus 1 gives 4 lines.
     */
    private int getMaxLine(int componentHeight){
        if(componentHeight == ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.auto.getValue()){
            return Integer.MAX_VALUE;
        }
        Paint.FontMetrics fm = this.getPaint().getFontMetrics();
        float height = fm.descent - fm.ascent;
        return (int)((componentHeight - height) / (height + fm.leading ))  + 1;
    }

    /*
                計算された行が大きい場合、高さ設定（ATTRIBUTE_COMOPNENT_WIDTH_HEIGHTで設定された行分まで）から出ないため、行末が見えない場合
                「...」表示する。１行のときも「...」
             */
    private void setEllipsize(){
        // Only turns ellipsizing on; this method never turns it off.
        if(lines == 1 || mIsTruncateEnd){
            super.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * Non-time labels return the text unchanged. For time labels the text is parsed as seconds,
     * and the format rules are tried in order, the first match winning. In remain mode the seconds
     * left until that time are matched; in elapsed mode, the seconds since. E.g. value 1000 in
     * elapsed mode at clock 4600 s gives rawTime 3600, and the matching rule formats 1000000 ms
     * against 4600000 ms. With no rules or no match the raw text is returned.
     */
    public String createDispText(CharSequence text){
        if(text == null){
            return null;
        }
        String result = text.toString();
        if(EnumConst.ATTRIBUTE_TYPE.time.equals(type)) { // タイプが日付のときのみ
            long rawTime = StringUtil.parseLong(result);
            // When parseLong yields -99999L the text is shown exactly as given.
            if(rawTime == -99999L){
                return result;
            }
            Calendar c = Calendar.getInstance();
            Long elapsedBaseTime = null;
            Long nowTime = null;
            // データのフォーマットrule　が指定されていなければ なにもしない

            // 「日付」の表示範囲をチェックして 正しくフォーマットして 上から順に適用
            Long rawTimeMili = rawTime * 1000L;

            if(_formatRules != null) {
                // 残り 時間の場合
                if(EnumConst.ATTRIBUTE_MODE.remain.equals(mode)) {
                    elapsedBaseTime = c.getTimeInMillis();
                    nowTime = rawTimeMili;
                    rawTime = (nowTime - elapsedBaseTime) / 1000L;
                } else if(EnumConst.ATTRIBUTE_MODE.elapsed.equals(mode)) { // 経過時間の場合
                    elapsedBaseTime = rawTimeMili;
                    nowTime = c.getTimeInMillis();
                    rawTime = (nowTime - elapsedBaseTime) / 1000L;
                } // 上以外の場合は  経過時間、残り時間の処理を行わない
                // 該当のformatRuleを検索
                for(FormatRule formatRule : _formatRules) {
                    DateFormatRule rule = (DateFormatRule) formatRule;
                    if( rule.isMatchRule(rawTime)) {
                        // Neither mode was chosen, so the rule formats the absolute time in
                        // milliseconds.
                        if(elapsedBaseTime == null && nowTime == null) {
                            result = rule.format(rawTimeMili);
                        } else {
                            // 経過時間残り時間表示を行う
                            result = rule.timeFormat(elapsedBaseTime, nowTime);
                        }
                        break;
                    }
                }
            }
        }
        return result;
    }

    private int createGravity(){
        // The horizontal part comes from align, and text is always centred vertically.
        return align.getGravity() | Gravity.CENTER_VERTICAL;
    }
    /**
     * A font file at FileUtil's path for the name is loaded from disk; otherwise the name is
     * passed to Typeface.create as a family. Either result is cached.
     */
    private Typeface createTypeface(){
        Typeface tf = _typefacesCache.get(font);
        if(tf == null) {
            File fontFile = new File(FileUtil.getFontPath(font));
            if (fontFile.isFile() && fontFile.exists()) {
                tf = Typeface.createFromFile(fontFile);
            } else {
                tf = Typeface.create(font, Typeface.NORMAL);
            }
            _typefacesCache.put(font, tf);
        }
        return tf;
    }

    @Override
    public void initLayout() {
        _delegate.initLayout();
    }

    // 計算 空の場合は先に計算を行う
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A null result from the delegate falls back to the normal TextView measurement.
        Dimension d = _delegate.calcMeasureSize(widthMeasureSpec, heightMeasureSpec);
        if(d == null){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.setMeasuredDimension(d.width, d.height);
        }
    }

    /**
     * An auto width stores the one-line pixel width of the displayed text. Any other width stores
     * a height built from mTextLines, so setTextLines must have run; e.g. glyph height 20, leading
     * 5, 3 lines gives 20 + 25*2 = 70.
     */
    public void calcSize() {
        Paint paint = getPaint();
        Paint.FontMetrics fm = paint.getFontMetrics();
        float height = fm.descent - fm.ascent;
        String txt = createDispText(getValue());

        if(getBaseInfo().getWidth() == ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.auto.getValue()){
            // width 計算
            int width = (int)paint.measureText(txt);
            getBaseInfo().setCalcWidth(width);
        }else{
            // height 計算
            float calcHeight = height + (height + fm.leading) * (mTextLines - 1);
            getBaseInfo().setCalcHeight((int)calcHeight);
        }
    }

    /**
     * Text that fits and has no newline is one line. Otherwise each newline-separated part counts
     * as one line when empty or when it fits, and is otherwise wrapped greedily character by
     * character. E.g. maxWidth 100 with five 30-px characters: the fourth reaches 120 and starts a
     * second line at 30, and the leftover 60 closes it, giving 2 lines. split drops trailing empty
     * parts, so trailing newlines add no lines.
     */
    private int getLines(String text, Paint paint, float maxWidth){
        if(paint.measureText(text) <= maxWidth && text.indexOf("\n") < 0){
            return 1;
        }

        String[] texts = text.split("\n");
        int lines = 0;
        for(int i = 0; i < texts.length; i++) {
            String t = texts[i];
            int len = t.length();
            if(len == 0){
                lines++;
                continue;
            }

            float width = paint.measureText(t);
            float wSum = 0;
            if(width <= maxWidth){
                lines++;
                continue;
            }
            for(int j=0; j < len; j++){
                float charWidth = paint.measureText(t, j, j + 1);
                wSum += charWidth;
                if(wSum > maxWidth){
                    lines ++; // 1文字前で改行
                    wSum = charWidth; // 次の行は現在の文字から
                } else if(wSum == maxWidth){
                    wSum = 0;
                    lines ++;
                }
            }
            if(wSum > 0){ // 端数がある場合は、残りを１行にして改行
                lines ++;
            }
        }
        return lines;
    }

    @Override
    public void setParentView(ICustomView parent) {
        _delegate.setParentView(parent);
    }

    @Override
    public ICustomView getParentView() {
        return _delegate.getParentView();
    }

    @Override
    public void addChildView(ICustomView childView) {
        _delegate.addChildView(childView);
    }


    @Override
    public List<ICustomView> getChildren() {
        return _delegate.getChildren();
    }

    @Override
    public ViewBaseInfo getBaseInfo() {
        return _delegate.getBaseInfo();
    }

    @Override
    public void releaseResource() {
        // 現状特に破棄するものがないので、なにもしない
    }

    @Override
    public void ensureResource() {
    }

    @Override
    public void changeText(CharSequence value){
        setText(createDispText(value));
        this.setEllipsize();
    }

    @Override
    public void updateTime(){
        // Re-renders from the stored value, so remain and elapsed times are recomputed against the
        // current clock on each call.
        setText(createDispText(this.value));
        this.setEllipsize();
    }

    @Override
    public boolean parse(ContentParser parser, int depth) throws Throwable {
        // Keeps the format rules read from the label's content; createDispText uses them only for
        // time labels.
        _formatRules = parser.parseLabel(depth, this);
        return false; // ラベルタグには子要素がないため　常にfalse
    }

    private List<FormatRule> _formatRules;
    @Override
    public void setFragmentDelegation(IFragmentDelegation delegation) {
        _delegate.setFragmentDelegation(delegation);
    }

    @Override
    public void dispose() {
        _delegate.dispose();
    }

    @Override
    public boolean isDisposed() {
        return _delegate.isDisposed();
    }

    @Override
    public void setAttribute(String key, String value){
        // Keys not listed here are ignored; size falls back to 14 through convertAttributeInteger.
        if(key.equals("size")){
            this.size = ContentParser.convertAttributeInteger(value, 14, true);
        } else if(key.equals("font")){
            this.font = value;
        } else if(key.equals("weight")){
            this.weight = ATTRIBUTE_WEIGHT.getEnum(value);
        } else if(key.equals("align")){
            this.align = ATTRIBUTE_ALIGN.getEnum(value);
        } else if(key.equals("bgcolor")) {
            this.bgcolor = ContentParser.convertAttributeColor(value, "#FFFFFF00");
        } else if(key.equals("color")) {
            this.color = ContentParser.convertAttributeColor(value, "#000000");
        } else if(key.equals("value")) {
            this.value= value;
        } else if(key.equals("type")) {
            this.type = EnumConst.ATTRIBUTE_TYPE.getEnum(value);
        } else if(key.equals("mode")) {
            this.mode = EnumConst.ATTRIBUTE_MODE.getEnum(value);
        } else if(key.equals("lines")) {
            this.lines = ContentParser.convertAttributeLines(value, 0);
        }
    }

    @Override
    public void setAttributes(ContentParser parser) {
        // The parser feeds each named attribute back through setAttribute, then base layout
        // attributes are read, and a missing value falls back to the element's text.
        parser.setAttributes(this, "size", "font", "weight", "align", "bgcolor", "color", "value", "type", "mode", "lines");
        this.getBaseInfo().setAttributes(parser);
        // value がなかった場合は　表示名をvalueに置き換え
        if((StringUtil.isNull(this.value))) {
            this.value=  parser.getText();
        }
    }

    @Override
    public void setContainerView(ICustomView containerView) {
        _delegate.setContainerView(containerView);
    }

    @Override
    public ICustomView getContainerView() {
        return _delegate.getContainerView();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With a wrap filter installed, layout re-sets the recorded text and buffer type, so
        // TextView runs the input filters again, instead of doing the normal layout.
        if(mIsTextFilter){
            setText(mOrgText, mOrgBufferType);
        }else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Written by setTextLines; mTextLines is also read by calcSize.
     */
    private int mTextLines = 0;
    private int mTextMaxLines = 0;
    private boolean mIsTextFilter = false;
    private boolean mIsTruncateEnd = false;

    private CharSequence mOrgText ="";
    private TextView.BufferType mOrgBufferType = TextView.BufferType.NORMAL;

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Records the text before any input filter changes it, for onLayout and length() to reuse.
        mOrgText = text;
        mOrgBufferType = type;
        super.setText(text, type);
    }

    @Override
    public CharSequence getText() {
        if(mIsTextFilter){
            return super.getText();
        }else{
            return super.getText();
        }
    }

    @Override
    public int length() {
        // While the wrap filter is active the length is that of the unfiltered text, not of the
        // wrapped text on screen.
        if(mIsTextFilter){
            return mOrgText.length();
        }else{
            return super.length();
        }
    }

}
