/*
 * Text span that measures and draws covered text with a typeface loaded from an asset path through
 * MyTypefaceManager. Only the path is parcelled, and the typeface is looked up again from it on
 * unparcelling, so a span and its parcelled copy share the cached Typeface. Measuring and drawing
 * make the same paint changes, so text metrics match what is rendered.
 */
package com.draririx.libs.util.typeface;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TypefaceResourceSpan extends MetricAffectingSpan implements Parcelable {
    private Typeface tf;
    
    private String resourceName;
    
    public static final Parcelable.Creator<TypefaceResourceSpan> CREATOR = new Parcelable.Creator<TypefaceResourceSpan>() {
        public TypefaceResourceSpan createFromParcel(Parcel in) {
            return new TypefaceResourceSpan(in);
        }

        public TypefaceResourceSpan[] newArray(int size) {
            return new TypefaceResourceSpan[size];
        }
    };
    
    public TypefaceResourceSpan(String resourceName) {
        this.resourceName = resourceName;
        this.tf = MyTypefaceManager.getTypeface(resourceName);
    }
    
    /**
     * Reads the path in the same order writeToParcel wrote it.
     */
    public TypefaceResourceSpan(Parcel src) {
        this.resourceName = src.readString();
        this.tf = MyTypefaceManager.getTypeface(resourceName);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resourceName);
    }

    /**
     * If the paint's current typeface lacks bold or italic that the span's typeface has, fake bold
     * or a -0.25 horizontal skew is also set; both checks are skipped when either typeface is
     * null.
     */
    @Override
    public void updateMeasureState(TextPaint p) {
        Typeface old = p.getTypeface();
        if (old != null && !old.isBold() && tf != null && tf.isBold()) {
            p.setFakeBoldText(true);
        }

        if (old != null && !old.isItalic() && tf != null && tf.isItalic()) {
            p.setTextSkewX(-0.25f);
        }

        p.setTypeface(tf);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        Typeface old = tp.getTypeface();
        if (old != null && !old.isBold() && tf != null && tf.isBold()) {
            tp.setFakeBoldText(true);
        }

        if (old != null && !old.isItalic() && tf != null && tf.isItalic()) {
            tp.setTextSkewX(-0.25f);
        }

        tp.setTypeface(tf);
    }

    public int getSpanTypeId() {
        return 123456;
    }
}
