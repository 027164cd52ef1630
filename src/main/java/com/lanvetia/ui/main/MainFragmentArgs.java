/*
 * Holds the main fragment's one navigation argument, the integer "flowStepNumber", in a map and
 * converts it to and from a Bundle. fromBundle fills the map from a Bundle and toBundle writes it
 * back, so a round trip gives an equal instance. Builder starts from the default 1 or from a copy
 * of an existing instance, and build() copies its map into a new instance. Equality, hashing and
 * text output depend only on the step number.
 */
package com.lanvetia.ui.main;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class MainFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private MainFragmentArgs() {
  }

  private MainFragmentArgs(HashMap argumentsMap) {
    // The map is copied, so later setter calls on the builder do not change instances it already
    // built.
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static MainFragmentArgs fromBundle(@NonNull Bundle bundle) {
    MainFragmentArgs __result = new MainFragmentArgs();
    bundle.setClassLoader(MainFragmentArgs.class.getClassLoader());
    // A missing key stores the navigation graph's default, 1.
    if (bundle.containsKey("flowStepNumber")) {
      int flowStepNumber = bundle.getInt("flowStepNumber");
      __result.arguments.put("flowStepNumber", flowStepNumber);
    } else {
      __result.arguments.put("flowStepNumber", 1);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public int getFlowStepNumber() {
    // Every instance holds the key: fromBundle and Builder put the default when none is given.
    return (int) arguments.get("flowStepNumber");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("flowStepNumber")) {
      int flowStepNumber = (int) arguments.get("flowStepNumber");
      // The key is present in every instance, so the Bundle produced always carries the step
      // number.
      __result.putInt("flowStepNumber", flowStepNumber);
    }
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    MainFragmentArgs that = (MainFragmentArgs) object;
    // Instances whose maps differ in having the key count as unequal before the values are
    // compared.
    if (arguments.containsKey("flowStepNumber") != that.arguments.containsKey("flowStepNumber")) {
      return false;
    }
    if (getFlowStepNumber() != that.getFlowStepNumber()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // The result is 31 plus the step number, e.g. step 3 gives 34.
    result = 31 * result + getFlowStepNumber();
    return result;
  }

  @Override
  public String toString() {
    return "MainFragmentArgs{"
        + "flowStepNumber=" + getFlowStepNumber()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * The original's map is copied, so setters on this builder leave the original unchanged.
     */
    public Builder(MainFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    public Builder() {
      // Uses the same default of 1 that fromBundle stores when the key is absent.
      arguments.put("flowStepNumber", 1);
    }

    @NonNull
    public MainFragmentArgs build() {
      MainFragmentArgs result = new MainFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setFlowStepNumber(int flowStepNumber) {
      arguments.put("flowStepNumber", flowStepNumber);
      // Returning the builder lets setter calls chain before build().
      return this;
    }

    @SuppressWarnings("unchecked")
    public int getFlowStepNumber() {
      return (int) arguments.get("flowStepNumber");
    }
  }
}
