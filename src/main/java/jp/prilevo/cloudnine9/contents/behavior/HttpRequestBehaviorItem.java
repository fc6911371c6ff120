/*
 * Base of all parsed request items; name is the parameter key under which HttpBehavior stores each
 * item's body.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import java.io.Serializable;

import jp.prilevo.cloudnine9.parser.ContentParser;

public abstract class HttpRequestBehaviorItem implements Serializable {

    private static final long serialVersionUID = 1L;
    public String name;

    /**
     * ContentParserの属性をアトリビュートにセットする。
     * @param parser
     */
    public abstract void setAttribute(ContentParser parser);

}
