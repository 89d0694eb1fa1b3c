package com.callerix.now.events.navigation;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * This class provides a single location where all data for a navigation
 * event can be stored.
 */
public class ScreenProperties implements Parcelable
{
    /**
     * Indicates to the system that no navigation options are needed. This
     * is typically used when you're switching between any two fragments,
     * and you don't need to worry about anything other than just the
     * switch.
     */
    public static final int SCREEN_FLAG_NO_UI = 0x00000001;

    /**
     * Indicates to the system that full screen mode is to be used. This will
     * take up the entire screen, and not show any system
     * UI widgets.
     */
    public static final int SCREEN_FLAG_FULL_SCREEN = 0x00000002;

    /**
     * Indicates to the system that the fragment being created is to be
     * added to the back stack.
     */
    public static final int SCREEN_FLAG_ADD_TO_BACK_STACK = 0x00000004;

    /**
     * Indicates that this fragment has video and we might want to hook it
     * up to the Cast API.
     */
    public static final int SCREEN_FLAG_HAS_VIDEO = 0x00000008;

    /**
     * Indicates that the activity is to be exited if back is pressed.
     */
    public static final int SCREEN_BACK_EXITS_APP = 0x00000010;

    /**
     * Orientation values are sequential ints, not bits. Unlike the SCREEN_FLAG constants, which
     * each hold one bit (e.g. ADD_TO_BACK_STACK | HAS_VIDEO = 0x0C), they must be compared, not
     * masked or ORed.
     */
    public static final int SCREEN_ORIENTATION_UNSPECIFIED = 0;
    public static final int SCREEN_ORIENTATION_PORTRAIT = 1;
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 2;

    /**
     * The Fragment <code>Class</code> object that is to be created.
     */
    public final Class<?> fragmentClass;

    /**
     * The title to use if needed for the action bar.
     */
    public final String title;

    /**
     * If this is set, then the screen orientation will be set to either
     * landscape or portrait.
     */
    public final int orientation;

    /**
     * Any additional information that is needed to create the fragment.
     */
    public final Bundle args;

    /**
     * Any options that are needed to determine how the screen is to be
     * updated.
     */
    public final int flags;

    /**
     * Class constructor.
     *
     * @param fragmentClassProp The Fragment class that represents the object
     *                          to be created.
     * @param titleProp         The title to use on the action bar.
     * @param orientationProp   The value <code>SCREEN_ORIENTATION_PORTRAIT</code>
     *                          if you
     *                          want to force the screen to be portrait, or <code>SCREEN_ORIENTATION_LANDSCAPE</code> if
     *                          you want it to be in landscape mode.
     * @param argsProp          The bundle of information to be passed to the
     *                          Fragment on creation.
     * @param flagsProp         Any options that are needed to modify the view.
     */
    public ScreenProperties(@NonNull Class<?> fragmentClassProp,
                            @Nullable String titleProp,
                            int orientationProp,
                            @Nullable Bundle argsProp,
                            int flagsProp)
    {
        // Assigned as given, so the args bundle is shared with the caller rather than copied.
        fragmentClass = fragmentClassProp;
        title = titleProp;
        orientation = orientationProp;
        args = argsProp;
        flags = flagsProp;
    }
    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other corrupts the restored object.
     */
    public ScreenProperties(Parcel in)
    {
        // The Class travels as a Serializable, and this cast is unchecked.
        fragmentClass = (Class<?>)in.readSerializable();
        title = in.readString();
        orientation = in.readInt();
        args = in.readBundle();
        flags = in.readInt();
    }

    public static final Parcelable.Creator<ScreenProperties> CREATOR = new Parcelable.Creator<ScreenProperties>()
    {
        @Override
        public ScreenProperties createFromParcel(Parcel in)
        {
            return new ScreenProperties(in);
        }
        @Override
        public ScreenProperties[] newArray(int size)
        {
            return new ScreenProperties[size];
        }
    };
    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel out,int parcelFlags)
    {
        // Write order is class, title, orientation, args, flags, and it must match the Parcel
        // constructor.
        out.writeSerializable(fragmentClass);
        out.writeString(title);
        out.writeInt(orientation);
        out.writeBundle(args);
        out.writeInt(flags);
    }
}
