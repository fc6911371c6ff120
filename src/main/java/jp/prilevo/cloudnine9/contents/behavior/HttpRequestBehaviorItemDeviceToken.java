/*
 * Holds the parameter names under which device and push data are sent. Each attribute, when
 * present, names the request parameter that HttpBehavior.setDevicetoken fills with the matching
 * value computed on the device, and an absent attribute means that value is not sent. The
 * parser-facing setAttribute passes ATTR_SET to ContentParser, and the string setAttribute stores
 * a value by attribute name.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;

public class HttpRequestBehaviorItemDeviceToken extends HttpRequestBehaviorItem implements IAttributeHolder {

    private static final long serialVersionUID = 1L;
    private static final String ATTR_NAME_APPNAME = "appname";
    private static final String ATTR_NAME_APPVERSION = "appversion";
    private static final String ATTR_NAME_DEVICEUID = "deviceuid";
    private static final String ATTR_NAME_DEVICETOKEN = "devicetoken";
    private static final String ATTR_NAME_DEVICENAME = "devicename";
    private static final String ATTR_NAME_DEVICEMODEL = "devicemodel";
    private static final String ATTR_NAME_DEVICEVERSION = "deviceversion";
    private static final String ATTR_NAME_PUSHBADGE = "pushbadge";
    private static final String ATTR_NAME_PUSHALERT = "pushalert";
    private static final String ATTR_NAME_PUSHSOUND = "pushsound";
    /**
     * Lists every recognized attribute; name is not among them, so the inherited name stays unset,
     * and HttpBehavior does not use it for this item.
     */
    private static final String[] ATTR_SET = {
            ATTR_NAME_APPNAME,
            ATTR_NAME_APPVERSION,
            ATTR_NAME_DEVICEUID,
            ATTR_NAME_DEVICETOKEN,
            ATTR_NAME_DEVICENAME,
            ATTR_NAME_DEVICEMODEL,
            ATTR_NAME_DEVICEVERSION,
            ATTR_NAME_PUSHBADGE,
            ATTR_NAME_PUSHALERT,
            ATTR_NAME_PUSHSOUND,
    };
    
    /**
     * The deprecated fields are still set here and still read by HttpBehavior, so each one still
     * adds a parameter when present.
     */
    @Deprecated
    public String appname;
    @Deprecated
    public String appversion;
    @Deprecated
    public String deviceuid;
    /**
     * Names the parameter that carries the registration id stored in GcmRegIdCache by the FCM
     * registration.
     */
    public String devicetoken;
    @Deprecated
    public String devicename;
    @Deprecated
    public String devicemodel;
    @Deprecated
    public String deviceversion;
    @Deprecated
    public String pushbadge;
    @Deprecated
    public String pushalert;
    @Deprecated
    public String pushsound;

    @Override
    public void setAttribute(ContentParser parser) {
        parser.setAttributes(this, ATTR_SET);
    }

    /**
     * Names match exactly and case-sensitively; unknown names are ignored, and a repeated name
     * overwrites the earlier value.
     */
    public void setAttribute(String attributeName, String attributeValue) {
        if (attributeName.equals(ATTR_NAME_APPNAME)) {
            this.appname = attributeValue;
        } else if (attributeName.equals(ATTR_NAME_APPVERSION)) {
            this.appversion = attributeValue;
        } else if (attributeName.equals(ATTR_NAME_DEVICEUID)) {
            this.deviceuid = attributeValue;
        } else if (attributeName.equals(ATTR_NAME_DEVICETOKEN)) {
            this.devicetoken = attributeValue;
        } else if (attributeName.equals(ATTR_NAME_DEVICENAME)) {
            this.devicename = attributeValue;
        } else if (attributeName.equals(ATTR_NAME_DEVICEMODEL)) {
            this.devicemodel = attributeValue;
        } else if (attributeName.equals(ATTR_NAME_DEVICEVERSION)) {
            this.deviceversion = attributeValue;
        } else if (attributeName.equals(ATTR_NAME_PUSHBADGE)) {
            this.pushbadge = attributeValue;
        } else if (attributeName.equals(ATTR_NAME_PUSHALERT)) {
            this.pushalert = attributeValue;
        } else if (attributeName.equals(ATTR_NAME_PUSHSOUND)) {
            this.pushsound = attributeValue;
        }
    }
}
