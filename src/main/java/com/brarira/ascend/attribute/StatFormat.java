package com.brarira.ascend.attribute;

import java.util.Locale;

/**
 * How a stat's value is shown. WHOLE prints the value as is; PERCENTAGE treats 1.0 as 100%.
 * This only changes what is printed, never the modifier math.
 */
public enum StatFormat {
  WHOLE {
    @Override
    public String format(double value) {
      // Locale.ROOT keeps the decimal point a dot in every client locale.
      return String.format(Locale.ROOT, "%.2f", value);
    }
  },
  PERCENTAGE {
    @Override
    public String format(double value) {
      // 0.15 prints as "15.00%".
      return String.format(Locale.ROOT, "%.2f%%", value * 100.0);
    }
  };

  public abstract String format(double value);
}
