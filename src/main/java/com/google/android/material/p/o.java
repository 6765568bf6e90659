package com.google.android.material.p;

/**
 * Interface for view components holding an instance of {@link k}.
 *
 */
public interface o {
  /** Returns current assigned {@link k}. */
  k getShapeAppearanceModel();

  /** Sets current assigned {@link k}. */
  void setShapeAppearanceModel(k shapeAppearanceModel);
}
