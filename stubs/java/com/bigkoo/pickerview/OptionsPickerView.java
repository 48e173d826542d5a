// Stand-in for Android-PickerView 3.x's OptionsPickerView (the library isn't served). A small working replacement:
// show() opens a dialog at the bottom of the screen with a 取消 and a 确定 button in the builder's colours over three
// linked wheels (android.widget.NumberPicker) filled from setPicker's lists: the second wheel shows the
// list of the first wheel's choice and the third the list of the first and second (whether moved by hand or by
// setValue). 确定 reports the three indexes to
// OnOptionsSelectListener and closes the dialog; 取消 only closes it.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int subCalSize = 17;
        private int submitColor = Color.BLUE;
        private int cancelColor = Color.BLUE;
        private int textColorCenter = Color.BLACK;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Text size (sp) of the 确定 and 取消 buttons. */
        public Builder setSubCalSize(int size) {
            subCalSize = size;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        /** Colour of the wheels' text. */
        public Builder setTextColorCenter(int color) {
            textColorCenter = color;
            return this;
        }

        /** Accepted for the caller; NumberPicker keeps its own row spacing. */
        public Builder setLineSpacingMultiplier(float multiplier) {
            return this;
        }

        /** Accepted for the caller, which links the wheels; they are always linked. */
        public Builder setLinkage(boolean linkage) {
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Builder builder;
    private List<String> options1;
    private List<List<String>> options2;
    private List<List<List<String>>> options3;
    private Wheel wheel1;
    private Wheel wheel2;
    private Wheel wheel3;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
    }

    public void setPicker(List<String> options1Items, List<List<String>> options2Items,
                          List<List<List<String>>> options3Items) {
        options1 = options1Items;
        options2 = options2Items;
        options3 = options3Items;
    }

    public void show() {
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = barButton(context, "取消", builder.cancelColor);
        final Button submit = barButton(context, "确定", builder.submitColor);
        View gap = new View(context);
        bar.addView(cancel);
        bar.addView(gap, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(submit);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheel1 = wheel(context);
        wheel2 = wheel(context);
        wheel3 = wheel(context);
        wheels.addView(wheel1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(wheel2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(wheel3, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        int pad = (int) (8 * density);
        wheels.setPadding(pad, pad, pad, pad);
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        fill(wheel1, options1, 0);
        fillSecond(0);
        wheel1.onMoved = new Runnable() {
            @Override
            public void run() {
                fillSecond(wheel2.getValue());
            }
        };
        wheel2.onMoved = new Runnable() {
            @Override
            public void run() {
                fillThird(wheel3.getValue());
            }
        };

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.listener.onOptionsSelect(wheel1.getValue(), wheel2.getValue(), wheel3.getValue(), submit);
                dialog.dismiss();
            }
        });

        dialog.setContentView(root);
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    // second wheel from the first's choice, keeping the index where it still fits
    private void fillSecond(int keep) {
        int o1 = wheel1.getValue();
        fill(wheel2, options2 == null || o1 >= options2.size() ? null : options2.get(o1), keep);
        fillThird(wheel3.getValue());
    }

    private void fillThird(int keep) {
        int o1 = wheel1.getValue();
        int o2 = wheel2.getValue();
        List<String> items = null;
        if (options3 != null && o1 < options3.size() && o2 < options3.get(o1).size()) {
            items = options3.get(o1).get(o2);
        }
        fill(wheel3, items, keep);
    }

    // an empty or missing list shows one blank row
    private static void fill(NumberPicker wheel, List<String> items, int keep) {
        String[] values = items == null || items.isEmpty() ? new String[]{""} : items.toArray(new String[0]);
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
        wheel.setValue(Math.min(keep, values.length - 1));
        wheel.setWrapSelectorWheel(false);
    }

    private Wheel wheel(Context context) {
        Wheel wheel = new Wheel(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setTextColor(builder.textColorCenter);
        }
        return wheel;
    }

    // a NumberPicker that tells when its value moves, by the user's hand or by setValue
    private static class Wheel extends NumberPicker {
        Runnable onMoved;

        Wheel(Context context) {
            super(context);
            setOnValueChangedListener(new OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    moved();
                }
            });
        }

        @Override
        public void setValue(int value) {
            int old = getValue();
            super.setValue(value);
            if (getValue() != old) {
                moved();
            }
        }

        private void moved() {
            if (onMoved != null) {
                onMoved.run();
            }
        }
    }

    private Button barButton(Context context, String text, int color) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.subCalSize);
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }
}
