/*
 * Caches, per class, the fields marked with ComponentAttribute together with their default values
 * already converted to the declared attribute type. getFieldsCache reflects over a class on its
 * first request and stores an inner manager keyed by that class; later calls for the same class
 * return the stored manager. The inner manager keeps one ComponentFieldAnnotaion per annotated
 * field, keyed by field name. Each default is parsed through ContentParser, StringUtil or
 * ColorUtil according to the type.
 */
package jp.prilevo.cloudnine9.parser.cache;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.prilevo.cloudnine9.parser.ComponentAttribute;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.utility.ColorUtil;
import jp.prilevo.cloudnine9.utility.StringUtil;

public class ComponentAnnotationCacheManager {
    // コンポーネントフィールドアノテーションキャッシュマネージャ
    private HashMap<Class<?>, ComponentFieldAnnotaionCacheManager> _cache;

    /**
     * コンストラクタ
     */
    public ComponentAnnotationCacheManager() {
        _cache = new HashMap<Class<?>, ComponentAnnotationCacheManager.ComponentFieldAnnotaionCacheManager>();
    }

    /**
     * フィールドを取得
     * @param cls
     * @return
     */
    public ComponentFieldAnnotaionCacheManager getFieldsCache(final Class<?> cls) {
        // getDeclaredFields returns only fields declared on cls itself, so annotated fields
        // inherited from superclasses are not part of the cached entry. A class with no annotated
        // fields still gets an empty manager cached, so it is not reflected over again.
        ComponentFieldAnnotaionCacheManager manager;
        // キャッシュに登録されていない場合はリフレクション
        if (null == (manager = _cache.get(cls))) {

            // マネージャのインスタンスを生成
            manager = new ComponentFieldAnnotaionCacheManager();
            // フィールド取得
            Field[] fields = cls.getDeclaredFields();
            // ループしてフィールドを処理
            for (Field field : fields) {
                // フィールド追加
                manager.addField(field);
            }

            // キャッシュに登録
            _cache.put(cls, manager);
        }

        return manager;
    }

    /**
     * コンポーネントフィールドアノテーションキャッシュマネージャ
     */
    public class ComponentFieldAnnotaionCacheManager {
        // コンポーネント属性のデータ
        private HashMap<String, ComponentFieldAnnotaion> _cache;

        /**
         * コンストラクタ
         */
        public ComponentFieldAnnotaionCacheManager() {
            // This is a non-static inner class, so each instance belongs to an outer
            // ComponentAnnotationCacheManager; in this file only getFieldsCache creates them.
            _cache = new HashMap<String, ComponentFieldAnnotaion>();
        }

        /**
         * フィールドを追加
         * @param field
         */
        private void addField(final Field field) {
            // フィールドがnullの時はデータなし
            if (null == field) {
                return;
            }

            ComponentAttribute componentAttribute;
            // フィールドへのアクセスを許可
            field.setAccessible(true);
            try {// フィールドに宣言されたコンポーネント属性アノテーションを取得
                // A field without ComponentAttribute returns here without being cached, so get
                // returns null for it. Because of this return, the flag passed to
                // ComponentFieldAnnotaion below is always true. Any exception thrown by the
                // default conversions below skips the put, so such a field is also left out of the
                // cache entirely.
                if (null == (componentAttribute = field.getAnnotation(ComponentAttribute.class))) {
                    return;
                }
                // 正常な場合はコンポーネントフィールドアノテーションを生成
                ComponentFieldAnnotaion annotaion = new ComponentFieldAnnotaion(null != componentAttribute);

                // フィールド等を設定
                annotaion.field = field;
                annotaion.type = componentAttribute.type();
                annotaion.scaling = componentAttribute.scaling();
                annotaion.defaultValue = componentAttribute.defaultValue();

                // デフォルト値の設定
                switch (annotaion.type) {
                    // Exactly one default slot is filled per type. ENUM and STRING go to
                    // defaultObject; INTEGER, COLOR, DIMENSION and LINES go to defaultInt; FLOAT
                    // goes to defaultFloat and DOUBLE to defaultDouble. A type with no case here
                    // leaves every slot at zero or null.
                    case ENUM:
                        annotaion.defaultObject = ContentParser.convertAttributeEnum(field
                                , annotaion.defaultValue, annotaion);
                        break;
                    case STRING:
                        annotaion.defaultObject = annotaion.defaultValue;
                        break;
                    case INTEGER:
                        // The text is parsed as a float and the cast truncates toward zero, so a
                        // parsed 12.7 becomes 12.
                        annotaion.defaultInt = (int)StringUtil.parseFloat(annotaion.defaultValue);
                        break;
                    case FLOAT:
                        annotaion.defaultFloat = StringUtil.parseFloat(annotaion.defaultValue);
                        break;
                    case COLOR:
                        annotaion.defaultInt = ColorUtil.parseColor(annotaion.defaultValue);
                        break;
                    case DIMENSION:
                        // The boolean asks for scaling for every scaling type except NO_SCALING.
                        annotaion.defaultInt = ContentParser.convertAttributeDimension(
                                annotaion.defaultValue, 0
                                , annotaion.scaling != ComponentAttribute.ScalingType.NO_SCALING);
                        break;
                    case LINES:
                        annotaion.defaultInt = ContentParser.convertAttributeLines(
                                annotaion.defaultValue, 0);
                        break;
                    case DOUBLE:
                        annotaion.defaultDouble = StringUtil.parseDouble(annotaion.defaultValue);
                }

                // キャッシュに登録
                _cache.put(field.getName(), annotaion);
            } catch (Exception e) {
            }

        }

        /**
         * フィールド一覧を取得
         * @return
         */
        public Set<Map.Entry<String, ComponentFieldAnnotaion>> getFields() {
            // HashMap.entrySet is a live view of the map, so it shows fields added after the call.
            return _cache.entrySet();
        }

        /**
         * フィールド情報を取得
         * @param fieldName
         * @return
         */
        public ComponentFieldAnnotaion get(final String fieldName) {
            // Returns null for a name that is unknown, belongs to an unannotated field, or belongs
            // to a field whose default conversion failed.
            return _cache.get(fieldName);
        }

    }
}
