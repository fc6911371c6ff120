/*
 * Holds a literal parameter. name is the key and value is the text, which HttpBehavior runs
 * through BindParamManager.replace before sending it in the default charset.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;

public class HttpRequestBehaviorItemString extends HttpRequestBehaviorItem implements IAttributeHolder {

    private static final long serialVersionUID = 1L;
    private static final String ATTR_NAME_NAME = "name";
    private static final String ATTR_NAME_VALUE = "value";
    private static final String[] ATTR_SET = {
            ATTR_NAME_NAME, ATTR_NAME_VALUE
    };

    /**
     * May contain bind parameters; they are substituted each time the request is built.
     */
    public String value;

    @Override
    public void setAttribute(ContentParser parser) {
        parser.setAttributes(this, ATTR_SET);
    }

    public void setAttribute(String attributeName, String attributeValue) {
        if (attributeName.equals(ATTR_NAME_NAME)) {
            this.name = attributeValue;
        } else if (attributeName.equals(ATTR_NAME_VALUE)) {
            this.value = attributeValue;
        }
    }
}
