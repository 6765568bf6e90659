package com.google.android.material.q;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

/**
 * {@link AbsSavedState} that holds {@link Bundle}s mapped from {@link String}s for persisting
 * states.
 *
 */
public class a_2 extends AbsSavedState {
  public final SimpleArrayMap<String, Bundle> a;

  public a_2(Parcelable superState) {
    super(superState);
    a = new SimpleArrayMap<>();
  }

  private a_2(Parcel source, ClassLoader loader) {
    super(source, loader);

    // Reads must follow the order writeToParcel writes: superclass state, then the count, then all
    // keys, then all bundles. Index i of both arrays forms one entry.
    int size = source.readInt();
    String[] keys = new String[size];
    source.readStringArray(keys);
    Bundle[] bundles = new Bundle[size];
    source.readTypedArray(bundles, Bundle.CREATOR);
    a = new SimpleArrayMap<>(size);
    for (int i = 0; i < size; i++) {
      a.put(keys[i], bundles[i]);
    }
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The superclass state goes first because the reading constructor passes the parcel to super
    // before reading the count.
    super.writeToParcel(out, flags);
    int size = a.size();
    out.writeInt(size);
    String[] keys = new String[size];
    Bundle[] bundles = new Bundle[size];
    // Keys and bundles go into two parallel arrays, so keyAt(i) and valueAt(i) must stay paired by
    // index.
    for (int i = 0; i < size; i++) {
      keys[i] = a.keyAt(i);
      bundles[i] = a.valueAt(i);
    }
    out.writeStringArray(keys);
    out.writeTypedArray(bundles, 0);
  }

  @Override
  public String toString() {
    return "ExtendableSavedState{"
        + Integer.toHexString(System.identityHashCode(this))
        + " states="
        + a
        + "}";
  }

  /** CREATOR to implement `android.os.Parcelable` */
  public static final Parcelable.Creator<a_2> CREATOR =
      new ClassLoaderCreator<a_2>() {
        @Override
        public a_2 createFromParcel(Parcel parcel) {
          // No class loader is given here, so the superclass state is read with a null loader.
          return new a_2(parcel, null);
        }

        @Override
        public a_2 createFromParcel(Parcel parcel, ClassLoader loader) {
          return new a_2(parcel, loader);
        }

        @Override
        public a_2[] newArray(int i) {
          return new a_2[i];
        }
      };
}
