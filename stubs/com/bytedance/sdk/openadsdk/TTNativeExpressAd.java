/*
 * render calls back before it returns and fails only on a non-positive accepted size, and the
 * express view is a plain coloured View; the real SDK renders the ad asynchronously.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the ad SDK's express ad: rendering gives a solid placeholder view of the slot's
 * accepted size, which reports show when attached to a window and click when clicked.
 */
public class TTNativeExpressAd {
    public interface AdInteractionListener {
        void onAdDismiss();

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /** The interaction type handed to onAdShow and onAdClicked. */
    static final int INTERACTION_TYPE = 0;
    static final int ERROR_RENDER = 106;
    private final Context context;
    private final AdSlot slot;
    private AdInteractionListener listener;
    private View view;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public void setExpressInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        if (slot.width <= 0 || slot.height <= 0) {
            listener.onRenderFail(getExpressAdView(), "accepted size is not positive", ERROR_RENDER);
        } else {
            listener.onRenderSuccess(getExpressAdView(), slot.width, slot.height);
        }
    }

    public View getExpressAdView() {
        if (view == null) {
            view = new View(context) {
                @Override
                protected void onAttachedToWindow() {
                    super.onAttachedToWindow();
                    listener.onAdShow(this, INTERACTION_TYPE);
                }
            };
            view.setBackgroundColor(Color.rgb(0x33, 0x66, 0xcc));
            view.setLayoutParams(new ViewGroup.LayoutParams((int) slot.width, (int) slot.height));
            view.setOnClickListener(v -> listener.onAdClicked(v, INTERACTION_TYPE));
        }
        return view;
    }
}
