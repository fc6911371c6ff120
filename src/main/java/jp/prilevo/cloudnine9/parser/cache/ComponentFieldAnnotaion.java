/*
 * Holds one annotated field's reflection handle, its attribute settings and its default value,
 * pre-converted by ComponentAnnotationCacheManager into the slot that matches its type. Only the
 * slot for that type carries a meaningful value. The declared-annotation flag is fixed at
 * construction and has no setter.
 */
package jp.prilevo.cloudnine9.parser.cache;

import java.lang.reflect.Field;

import jp.prilevo.cloudnine9.parser.ComponentAttribute;

/**
 * コンポーネントフィールドアノテーションクラス
 *
 */
public class ComponentFieldAnnotaion {
    public Field field; // フィールド
    public ComponentAttribute.ScalingType scaling; // スケーリング種別
    public ComponentAttribute.AttributeType type; // 属性タイプ
    public String defaultValue; // デフォルト値
    public Object defaultObject; // デフォルト値オブジェクト
    public int defaultInt; // デフォルト値数値(int)
    public long defaultLong; // デフォルト値数値(long)
    public float defaultFloat; // デフォルト値数値(float)
    public double defaultDouble; // デフォルト値数値(double)
    private boolean _isDeclaredAnnotation = false; // アノテーションの生成状況

    /**
     * コンストラクタ
     * @param isAnnotaion
     */
    public ComponentFieldAnnotaion(boolean isAnnotaion) {
        _isDeclaredAnnotation = isAnnotaion;
    }

    /**
     * アノテーションの有無を取得
     * @return
     */
    public boolean isDeclaredAnnotation() {
        return _isDeclaredAnnotation;
    }
}
