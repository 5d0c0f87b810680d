/*
 * Span preset to the bold Roboto asset path; both constructors defer to TypefaceResourceSpan,
 * which loads the typeface through the shared cache.
 */
package com.draririx.libs.util.typeface;

import android.os.Parcel;
import android.os.Parcelable;

public class RobotoBoldTypeface extends TypefaceResourceSpan {
    static final Parcelable.Creator<TypefaceResourceSpan> CREATOR = new Parcelable.Creator<TypefaceResourceSpan>() {
        public TypefaceResourceSpan createFromParcel(Parcel in) {
            return new TypefaceResourceSpan(in);
        }

        public TypefaceResourceSpan[] newArray(int size) {
            return new TypefaceResourceSpan[size];
        }
    };

    public RobotoBoldTypeface() {
        super("fonts/Roboto-Bold.ttf");
    }

    /**
     * Restores the span from a parcel whose only content is the asset path.
     */
    public RobotoBoldTypeface(Parcel src) {
        super(src);
    }
}
