/*
 * A zoomable, pannable container built from parsed content attributes, delegating tree membership,
 * base info and disposal to a ViewDelegation. Attribute values reach the fields through
 * setAttributes and setAttribute, and init then applies them: background color, the initial zoom,
 * zoom limits widened to include that zoom, and the content size. During parsing, child components
 * are built into a RelativeLayoutContainer that is added to this view as its content.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.List;

import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.contents.customview.zoom.ZoomableLayoutView;
import jp.prilevo.cloudnine9.parser.ComponentAttribute;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;
import jp.prilevo.cloudnine9.parser.IContentParseExtendable;

public class ZoomView extends ZoomableLayoutView implements ICustomView, IContentParseExtendable, IAttributeHolder {

    /**
     * Shared default for zoom_width and zoom_height; it matches the -1 fallback that setAttribute
     * uses for both.
     */
    private static final String DEFAULT_ZOOM_DIMENSION = "-1";
    /**
     * Annotation defaults mirror the fallbacks passed in setAttribute, so a missing or unparsable
     * value gives the same result on either path.
     */
    @ComponentAttribute(defaultValue = "1.0", scaling = ComponentAttribute.ScalingType.NO_SCALING, type = ComponentAttribute.AttributeType.FLOAT)
    private float scale = 1.0f;
    //zoom対象サイズ
    @ComponentAttribute(defaultValue = DEFAULT_ZOOM_DIMENSION, scaling = ComponentAttribute.ScalingType.NORMAL, type = ComponentAttribute.AttributeType.DIMENSION)
    private int zoom_width = -1;
    @ComponentAttribute(defaultValue = DEFAULT_ZOOM_DIMENSION, scaling = ComponentAttribute.ScalingType.NORMAL, type = ComponentAttribute.AttributeType.DIMENSION)
    private int zoom_height = -1;
    @ComponentAttribute(defaultValue = "3.0", scaling = ComponentAttribute.ScalingType.NO_SCALING, type = ComponentAttribute.AttributeType.FLOAT)
    private float max_scale = 3.0f;
    @ComponentAttribute(defaultValue = "1.0", scaling = ComponentAttribute.ScalingType.NO_SCALING, type = ComponentAttribute.AttributeType.FLOAT)
    private float min_scale = 1.0f;
    @ComponentAttribute(defaultValue = "#FFFFFF00", scaling = ComponentAttribute.ScalingType.NO_SCALING, type = ComponentAttribute.AttributeType.COLOR)
    private int bgcolor = 0;

    /**
     * Holds the parent, children, container, base info and disposal state that the ICustomView
     * methods below forward to.
     */
    private ViewDelegation _delegate = new ViewDelegation(this);

    public ZoomView(Context context) {
        super(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void init(HashMap<String, String> attrs) {
        _delegate.init(attrs);
        setBackgroundColor(bgcolor);
        // Widens the limits so the initial zoom is never outside them: with scale 0.5 and
        // min_scale 1.0, min_scale becomes 0.5; with scale 4.0 and max_scale 3.0, max_scale
        // becomes 4.0.
        min_scale = Math.min(scale, min_scale);
        max_scale = Math.max(scale, max_scale);

        setAnimationCacheEnabled(false);
        // Zoom and limits are set before the content size, using the values just reconciled above.
        setZoom(scale);
        setZoomLimit(min_scale, max_scale);
        setContentSize(zoom_width, zoom_height);
    }

    @Override
    public void initLayout() {
        _delegate.initLayout();
    }

    @Override
    public ViewBaseInfo getBaseInfo() {
        return _delegate.getBaseInfo();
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
    public void addChildView(ICustomView child) {
        _delegate.addChildView(child);
    }

    @Override
    public List<ICustomView> getChildren() {
        return _delegate.getChildren();
    }

    @Override
    public boolean parse(ContentParser parser, int depth) throws Throwable {
        // Child components parsed from the subtree go into this container rather than directly
        // into the zoom view, so the container is the content that gets zoomed.
        RelativeLayoutContainer container = new RelativeLayoutContainer(getContext());
        parser.parseComponentWithSubTree(depth, this, container, null);
        // WRAP_CONTENT lets the container take the size of its children instead of filling the
        // zoom view.
        container.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        addView(container);
        return true;
    }

    @Override
    public void setFragmentDelegation(IFragmentDelegation fgDelegation) {
        _delegate.setFragmentDelegation(fgDelegation);
    }


    @Override
    public void dispose() {
        _delegate.dispose();
    }

    @Override
    public boolean isDisposed() {
        return _delegate.isDisposed();
    }

    /**
     * Both resource hooks are empty because this view holds nothing of its own to release or
     * reload.
     */
    @Override
    public void releaseResource() {
    }

    @Override
    public void ensureResource() {
    }

    /**
     * Unrecognized keys are ignored; every branch parses with the same fallback as the matching
     * field annotation.
     */
    @Override
    public void setAttribute(String key, String value) {
        if (key.equals("scale")) {
            scale = ContentParser.convertAttributeFloat(value, 1.0f, false);
        } else if (key.equals("zoom_width")) {
            zoom_width = ContentParser.convertAttributeDimension(value, -1, true);
        } else if (key.equals("zoom_height")) {
            zoom_height = ContentParser.convertAttributeDimension(value, -1, true);
        } else if (key.equals("max_scale")) {
            max_scale = ContentParser.convertAttributeFloat(value, 3.0f, false);
        } else if (key.equals("min_scale")) {
            min_scale = ContentParser.convertAttributeFloat(value, 1.0f, false);
        } else if (key.equals("bgcolor")) {
            bgcolor = ContentParser.convertAttributeColor(value, "#FFFFFF00");
        }
    }

    @Override
    public void setAttributes(ContentParser parser) {
        // The listed names must match the keys handled in setAttribute and the annotated fields.
        parser.setAttributes(this, "scale", "zoom_width", "zoom_height", "max_scale", "min_scale", "bgcolor");
        // The shared base info reads its own attributes from the same parser after this view's
        // attributes.
        getBaseInfo().setAttributes(parser);
    }

    @Override
    public void setContainerView(ICustomView container) {
        _delegate.setContainerView(container);
    }

    @Override
    public ICustomView getContainerView() {
        return _delegate.getContainerView();
    }

}
