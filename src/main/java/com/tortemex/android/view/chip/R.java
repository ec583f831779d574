package com.tortemex.android.view.chip;

public final class R { private R() {}
/**
* Attribute resource identifiers.
*/
 final public static class attr { private attr() {} 
/**
* A color for chip background.
*/
public static final int chipColor_=0x7f0400b9;
/**
* A drawable for chip background.
*/
public static final int chipDrawable_=0x7f0400bb;
/**
* Drawable that will be used as chip background one
* of the chip has been inserted into ChipLayout
*/
public static final int chipLayoutDrawable_=0x7f0400c3;
/**
* Chip padding bottom value. Use it to create free space between
* text and the chip bottom.
*/
public static final int chipPaddingBottom_=0x7f0400c6;
/**
* Chip padding left value. Use it to create free space between
* text and the chip on the left.
*/
public static final int chipPaddingLeft_=0x7f0400c7;
/**
* Chip padding right value. Use it to create free space between
* text and the chip on the right.
*/
public static final int chipPaddingRight_=0x7f0400c8;
/**
* Chip padding top value. Use it to create free space between
* text and the chip top.
*/
public static final int chipPaddingTop_=0x7f0400c9;
/**
* Global chip padding.
*/
public static final int chipPadding_=0x7f0400ca;
/**
* Chip text padding bottom value. Use it to create free space between
* text and the chip bottom.
*/
public static final int chipTextPaddingBottom_=0x7f0400d4;
/**
* Chip text padding left value. Use it to create free space between
* text and the chip on the left.
*/
public static final int chipTextPaddingLeft_=0x7f0400d5;
/**
* Chip text padding right value. Use it to create free space between
* text and the chip on the right.
*/
public static final int chipTextPaddingRight_=0x7f0400d6;
/**
* Chip text padding top value. Use it to create free space between
* text and the chip top.
*/
public static final int chipTextPaddingTop_=0x7f0400d7;
/**
* Global padding for chip text
*/
public static final int chipTextPadding_=0x7f0400d8;
/**
* Drawable that will be used as delete item from
* ChipLayout button
*/
public static final int deleteIcon_=0x7f04018c;
/**
* Text color of hint text.
*/
public static final int hintColor_=0x7f040226;
/**
* Label hint.
*/
public static final int hint_=0x7f04022a;
/**
* Label position.
*/
public static final int labelPosition_=0x7f04026d;
/**
* Controls visibility of delete icon on ChipLayout
*/
public static final int showDeleteButton_=0x7f0403c5;
/**
* Controls visibility of texts on the chip.
*/
public static final int showText_=0x7f0403ca;
/**
* Text color of chip text.
*/
public static final int textColor_=0x7f040469;
/**
* Text Size in SP units.
*/
public static final int textSize_=0x7f040474;
/**
* Threshold value after which to show options
*/
public static final int threshold_=0x7f04047d;
 } 
/**
* ID resource identifiers.
*/
 final public static class id { private id() {} 
/**
* Align to left position
*/
public static final int left=0x7f0a0360;
/**
* Align to right position
*/
public static final int right=0x7f0a04f0;
 } 
/**
* String resource identifiers.
*/
 final public static class string { private string() {} 
/**
* The library name
*/
public static final int app_name=0x7f13002b;
 } 
/**
* Attribute assignment array.
*/
 final public static class styleable { private styleable() {} 
/**
* Attributes of ChipLayout (android:gravity)
*/
 final public static int[] chipLayout={
0x010100af
};
/**
* Index of android:gravity in chipLayout
*/
 final public static int chipLayout_android_gravity=0;
/**
* Attributes that should be used as Layout parameters during layout inflation
*/
 final public static int[] chipLayout_Layout={
0x010100b3
};
/**
* Index of android:layout_gravity in chipLayout_Layout
*/
 final public static int chipLayout_Layout_android_layout_gravity=0;
/**
* Attributes that will be used to style the chip and its text
 */
 final public static int[] chip_layout={
0x7f0400b9, 0x7f0400bb, 0x7f0400c3, 0x7f0400c6,
0x7f0400c7, 0x7f0400c8, 0x7f0400c9, 0x7f0400ca,
0x7f0400d4, 0x7f0400d5, 0x7f0400d6, 0x7f0400d7,
0x7f0400d8, 0x7f04018c, 0x7f040226, 0x7f04022a,
0x7f04026d, 0x7f0403c5, 0x7f0403ca, 0x7f040469,
0x7f040474, 0x7f04047d
};
/**
* Color of chip background
 @attr ref com.tortemex.android.view.chip.R.attr#chipColor_
*/
 final public static int chip_layout_chipColor_=0;
/**
* Drawable that will be used as chip background
 @attr ref com.tortemex.android.view.chip.R.attr#chipDrawable_
*/
 final public static int chip_layout_chipDrawable_=1;
/**
* Drawable that will be used as chip background once
* the chip has been inserted into ChipLayout
 @attr ref com.tortemex.android.view.chip.R.attr#chipLayoutDrawable_
*/
 final public static int chip_layout_chipLayoutDrawable_=2;
/**
* Chip padding bottom value. Use it to create free space between
* text and the chip bottom.
 @attr ref com.tortemex.android.view.chip.R.attr#chipPaddingBottom_
*/
 final public static int chip_layout_chipPaddingBottom_=3;
/**
* Chip padding left value. Use it to create free space between
* text and the chip on the left.
 @attr ref com.tortemex.android.view.chip.R.attr#chipPaddingLeft_
*/
 final public static int chip_layout_chipPaddingLeft_=4;
/**
* Chip padding right value. Use it to create free space between
* text and the chip on the right.
 @attr ref com.tortemex.android.view.chip.R.attr#chipPaddingRight_
*/
 final public static int chip_layout_chipPaddingRight_=5;
/**
* Chip padding top value. Use it to create free space between
* text and the chip top.
 @attr ref com.tortemex.android.view.chip.R.attr#chipPaddingTop_
*/
 final public static int chip_layout_chipPaddingTop_=6;
/**
* Global chip padding.
 @attr ref com.tortemex.android.view.chip.R.attr#chipPadding_
*/
 final public static int chip_layout_chipPadding_=7;
/**
* Chip text padding bottom value. Use it to create free space between
* text and the chip bottom.
 @attr ref com.tortemex.android.view.chip.R.attr#chipTextPaddingBottom_
*/
 final public static int chip_layout_chipTextPaddingBottom_=8;
/**
* Chip text padding left value. Use it to create free space between
* text and the chip on the left.
 @attr ref com.tortemex.android.view.chip.R.attr#chipTextPaddingLeft_
*/
 final public static int chip_layout_chipTextPaddingLeft_=9;
/**
* Chip text padding right value. Use it to create free space between
* text and the chip on the right.
 @attr ref com.tortemex.android.view.chip.R.attr#chipTextPaddingRight_
*/
 final public static int chip_layout_chipTextPaddingRight_=10;
/**
* Chip text padding top value. Use it to create free space between
* text and the chip top.
 @attr ref com.tortemex.android.view.chip.R.attr#chipTextPaddingTop_
*/
 final public static int chip_layout_chipTextPaddingTop_=11;
/**
* Global padding for chip text
 @attr ref com.tortemex.android.view.chip.R.attr#chipTextPadding_
*/
 final public static int chip_layout_chipTextPadding_=12;
/**
* Drawable that will be used as delete item from
* ChipLayout button
 @attr ref com.tortemex.android.view.chip.R.attr#deleteIcon_
*/
 final public static int chip_layout_deleteIcon_=13;
/**
* Text color of hint text.
 @attr ref com.tortemex.android.view.chip.R.attr#hintColor_
*/
 final public static int chip_layout_hintColor_=14;
/**
* Label hint.
 @attr ref com.tortemex.android.view.chip.R.attr#hint_
*/
 final public static int chip_layout_hint_=15;
/**
* Label position.
 @attr ref com.tortemex.android.view.chip.R.attr#labelPosition_
*/
 final public static int chip_layout_labelPosition_=16;
/**
* Controls visibility of delete icon on ChipLayout
 @attr ref com.tortemex.android.view.chip.R.attr#showDeleteButton_
*/
 final public static int chip_layout_showDeleteButton_=17;
/**
* Controls visibility of texts on the chip.
 @attr ref com.tortemex.android.view.chip.R.attr#showText_
*/
 final public static int chip_layout_showText_=18;
/**
* Text color of chip text.
 @attr ref com.tortemex.android.view.chip.R.attr#textColor_
*/
 final public static int chip_layout_textColor_=19;
/**
* Text Size in SP units.
 @attr ref com.tortemex.android.view.chip.R.attr#textSize_
*/
 final public static int chip_layout_textSize_=20;
/**
* Threshold value after which to show options
 @attr ref com.tortemex.android.view.chip.R.attr#threshold_
*/
 final public static int chip_layout_threshold_=21;
 } 
}
