/*
 * Static factories for styled Dialog instances: a loading indicator, tip and confirm boxes, a
 * bottom-left button panel, a single- or multi-choice list that writes its result into an
 * EditText, a fee table, and a wheel picker. Each get method and showNewPicker inflates a layout,
 * configures cancel behaviour and window attributes, and returns the dialog unshown, so callers
 * call show() themselves and can close it with the null-tolerant dismissDialog. showMessageDialog
 * instead builds a MyDialog and shows it at once.
 */
package com.talledex.rsworker.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talledex.rsworker.R;
import com.talledex.rsworker.adapter.SelectListAdapter;
import com.talledex.rsworker.model.common.SelectModel;
import com.talledex.rsworker.model.order.Charge;
import com.talledex.rsworker.utils.StringUtils;
import com.talledex.rsworker.utils.YuyueUtils;
import com.itheima.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class CustomProgressDialog {

    //加载中提示框
    public static Dialog getProgressDialog(Context context, String message) {
            //首先初始化dialog
            Dialog dialog = new Dialog(context, R.style.progress_dialog);
            // The layout is inflated with a null parent, so the root's layout_ attributes are
            // dropped and the dialog window decides its size.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.dialog, null);//资源文件

            //dialog提示文字
            TextView tv = (TextView) v.findViewById(R.id.id_tv_loadingmsg);
            tv.setText(message);

            dialog.setContentView(v);

            dialog.setCancelable(true);//返回键响应
            dialog.setCanceledOnTouchOutside(false);//外部点击无效

            // A transparent window background leaves only the layout's own drawables visible,
            // without the theme's default dialog background behind them.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            return dialog;
    }

    //提示框
    public static Dialog getTipsDialog(Context context, String title, String content) {

            //首先初始化dialog
            Dialog dialog = new Dialog(context, R.style.home_dialog);
            // Views are looked up on the dialog, so setContentView must come first or findViewById
            // returns null.
            dialog.setContentView(R.layout.dialog_tips_one);

            TextView confirmTitle = (TextView) dialog.findViewById(R.id.confirm_title);
            confirmTitle.setText(title);

            TextView confirmContent = (TextView) dialog.findViewById(R.id.confirm_content);
            confirmContent.setText(content);

            dialog.setCancelable(true);//返回键响应
            dialog.setCanceledOnTouchOutside(true);//外部点击可关闭

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            return dialog;
    }

    //确认框
    public static Dialog getConfirmDialog(final Context context, String title, String content) {

            //首先初始化dialog
            final Dialog dialog = new Dialog(context, R.style.home_dialog);
            dialog.setContentView(R.layout.dialog_confirm);

            TextView confirmTitle = (TextView) dialog.findViewById(R.id.confirm_title);
            confirmTitle.setText(title);

            TextView confirmContent = (TextView) dialog.findViewById(R.id.confirm_content);
            confirmContent.setText(content);

            // Only the cancel button gets a handler here, and it just dismisses; no other click
            // handler is set in this method.
            Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });



            dialog.setCancelable(true);//返回键响应
            dialog.setCanceledOnTouchOutside(true);//外部点击可关闭

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            return dialog;
    }

    /**
     * Tolerates null, so callers can pass a dialog field that was never created.
     */
    public static void dismissDialog(Dialog dialog) {
            if (dialog != null) {
                dialog.dismiss();
            }
    }


    /**
     * Builds a small panel that does not dim the screen and sits near the bottom-left corner; no
     * view inside detail_btns_layout is wired here.
     */
    public static Dialog getDetailBtnsDialog(Context context) {
            //首先初始化dialog
            Dialog dialog = new Dialog(context, R.style.tips);
            dialog.setContentView(R.layout.detail_btns_layout);

            dialog.setCancelable(true);//返回键响应
            dialog.setCanceledOnTouchOutside(true);//外部点击可关闭

            LayoutParams param = dialog.getWindow().getAttributes();
            // With BOTTOM|LEFT gravity, x and y are pixel offsets from the left and bottom edges,
            // so the window sits 20 px in, 90 px up and is 250 px wide.
            param.gravity = Gravity.BOTTOM | Gravity.LEFT;
            param.dimAmount = 0.0f; // 去背景遮盖
            param.x = 20;// 设置x坐标
            param.y = 90;// 设置y坐标
            param.width = 250;
            param.height = LayoutParams.WRAP_CONTENT;

            dialog.getWindow().setAttributes(param);
            return dialog;
    }


    /**
     * Selection state lives in each SelectModel's sel flag, which the handlers change in place, so
     * the caller's list reflects the choice afterwards. In single mode a tap writes that item's
     * name to targetView and closes the dialog. In multi mode taps toggle flags, and the confirm
     * view writes the joined names.
     */
    public static Dialog getSelectDialog(Context context, ArrayList<SelectModel> list,
                                               Boolean multiSelect, EditText targetView) {
            //首先初始化dialog
            final Dialog dialog = new Dialog(context, R.style.home_dialog);
            dialog.setContentView(R.layout.select_dialog);
            ListView listView = (ListView) dialog.findViewById(R.id.select_dialog_listview);
            SelectListAdapter adapter = new SelectListAdapter(dialog.getContext(), list);
            listView.setAdapter(adapter);


            dialog.setCancelable(true);//返回键响应
            dialog.setCanceledOnTouchOutside(false);//外部点击无效



            dialog.getWindow().setBackgroundDrawableResource(android.R.color.black);

            // The window spans the full width at the bottom and dims what is behind it by 0.6.
            LayoutParams param = dialog.getWindow().getAttributes();
            param.gravity = Gravity.BOTTOM;
            param.alpha = 1f;
            param.dimAmount = 0.6f;
            param.height =LayoutParams.WRAP_CONTENT;
            param.width = LayoutParams.MATCH_PARENT;

            dialog.getWindow().setAttributes(param);

            final TextView allElection = (TextView) dialog.findViewById(R.id.tv_all_election);

            TextView selectConfirm = (TextView) dialog.findViewById(R.id.select_confirm);

            // The select-all view only appears in multi mode.
            if(multiSelect){
                allElection.setVisibility(View.VISIBLE);
            }else{
                allElection.setVisibility(View.GONE);
            }


            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (multiSelect) {
                        if (list.get(position).isSel()) {
                            list.get(position).setSel(false);
                        } else {
                            list.get(position).setSel(true);

                        }
                    } else {
                        // All flags are cleared first so exactly one item ends up marked; the
                        // adapter refresh below still runs after dismiss.
                        for (SelectModel model : list) {
                            model.setSel(false);
                        }
                        list.get(position).setSel(true);
                        targetView.setText(list.get(position).getName());
                        dialog.dismiss();
                    }
                    // The adapter holds the same list, so setList plus notifyDataSetChanged
                    // redraws the rows from the updated flags.
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                }
            });


            // Select-all only sets flags; targetView is not touched until the confirm view is
            // tapped.
            allElection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    for (SelectModel model : list) {
                        model.setSel(true);
                    }
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                }
            });



            selectConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    StringBuffer stringBuffer = new StringBuffer();

                    for (int i = 0; i < list.size(); i++) {

                        // A comma is added only when text already exists and the current item is
                        // selected, so there is no leading comma: flags false, true, true over
                        // names A, B, C give "B,C", and no selection gives an empty string.
                        if (StringUtils.isNotEmpty(stringBuffer.toString())) {
                            if (list.get(i).isSel()) {

                                stringBuffer.append(",");
                            }
                        }
                        if (list.get(i).isSel()) {
                            stringBuffer.append(list.get(i).getName());
                        }
                    }

                    targetView.setText(stringBuffer.toString());
                    dialog.dismiss();
                }
            });

            return dialog;

    }

    /**
     * Builds a three-column fee table and appends one TableRow to table_layout, in list order, for
     * each Charge whose show value is not "2". Pay type or scene text turns red when it contains
     * its keyword.
     */
    public static Dialog getChargeDialog(Context context, List<Charge> list) {

            //首先初始化dialog
            final Dialog dialog = new Dialog(context, R.style.home_dialog);
            dialog.setContentView(R.layout.dialog_charge);

            TableLayout tableLayout = (TableLayout) dialog.findViewById(R.id.table_layout);



            // In every row the two narrow columns get weight 2 and the scene column gets weight 3,
            // so the widths split 2:2:3. These params objects are shared by all rows.
            TableRow.LayoutParams cellParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, 2.0f);

            TableRow.LayoutParams sceneCellParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, 3.0f);

            TableLayout.LayoutParams rowParams
                    = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);

            for (int i = 0; i < list.size(); i++) {

                // equals is called on the literal, so a Charge with a null show value is still
                // shown.
                if(!"2".equals(list.get(i).getShow())){
                    TableRow tableRow = new TableRow(context);
                    tableRow.setLayoutParams(rowParams);

                    TextView feeType = new TextView(context);
                    feeType.setText(list.get(i).getFeeType());
                    feeType.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    // setPadding takes pixels, so each cell gets 20 px above and below.
                    feeType.setPadding(0, 20, 0, 20);
                    feeType.setBackgroundResource(R.drawable.table_bg_left);
                    feeType.setLayoutParams(cellParams);
                    tableRow.addView(feeType);

                    TextView payType = new TextView(context);
                    payType.setText(list.get(i).getPayType());
                    payType.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    payType.setBackgroundResource(R.drawable.table_bg_center);
                    payType.setPadding(0, 20, 0, 20);
                    // The isNotEmpty check runs before indexOf, which only tests whether the
                    // keyword occurs anywhere in the pay type.
                    if(StringUtils.isNotEmpty(list.get(i).getPayType()) && list.get(i).getPayType().indexOf("顾客") > -1){
                        payType.setTextColor(Color.parseColor("#FF0000"));
                    }
                    payType.setLayoutParams(cellParams);
                    tableRow.addView(payType);

                    TextView payScene = new TextView(context);
                    payScene.setText(list.get(i).getPayscene());
                    payScene.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    payScene.setBackgroundResource(R.drawable.table_bg_right);
                    payScene.setPadding(0, 20, 0, 20);
                    // Same red highlight for the scene column, keyed on a different substring.
                    if(StringUtils.isNotEmpty(list.get(i).getPayscene()) && list.get(i).getPayscene().indexOf("补付后服务") > -1){
                        payScene.setTextColor(Color.parseColor("#FF0000"));
                    }
                    payScene.setLayoutParams(sceneCellParams);
                    tableRow.addView(payScene);

                    tableLayout.addView(tableRow);
                }


            }

            // The close icon dismisses explicitly; the flags below also let the back key and
            // outside taps close the dialog.
            ImageView close = (ImageView) dialog.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.setCancelable(true);//返回键响应
            dialog.setCanceledOnTouchOutside(true);//外部点击可关闭

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            return dialog;

    }
    private final ArrayList<String> values = new ArrayList<String>();

    /**
     * Returns the bottom-anchored picker unshown, like the get methods. The wheel is filled from
     * YuyueUtils.getData(), and only the close icon is wired, so reading the chosen value is left
     * to the caller.
     */
    public static Dialog showNewPicker(final Context context) {
            final Dialog dialog = new Dialog(context, R.style.home_dialog);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View picker = inflater.inflate(R.layout.dialog_yuyue, null);

            WheelPicker timePicker = (WheelPicker) picker.findViewById(R.id.select_time);

            timePicker.setData(YuyueUtils.getData());

            ImageView close = (ImageView) picker.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setContentView(picker);

            dialog.setCancelable(true);//返回键响应
            dialog.setCanceledOnTouchOutside(false);//外部点击无效

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Full width at the bottom; unlike getSelectDialog, dimAmount is left at its default
            // here.
            LayoutParams param = dialog.getWindow().getAttributes();
            param.gravity = Gravity.BOTTOM;
            param.height = LayoutParams.WRAP_CONTENT;
            param.width = LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(param);
            return dialog;
    }

        /**
         * Shows a centered one-button message immediately through MyDialog, which animates on show
         * and dismiss. An empty msg keeps the layout's own text. With isFinish the confirm button
         * also finishes the activity; otherwise it only closes the dialog.
         */
        public static void showMessageDialog(final Activity act, String msg, final boolean isFinish) {
            View view = View.inflate(act, R.layout.show_common_message_dialog, null);
            TextView textView = (TextView) view.findViewById(R.id.common_content_tv);
            Button button = (Button) view.findViewById(R.id.common_confirm_btn);
            if (!StringUtils.isEmpty(msg)) {
                textView.setText(msg);
            }
            final MyDialog dialog = new MyDialog(act, R.style.showMsg_dialog);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setGravity(Gravity.CENTER);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFinish) {
                        // MyDialog.dismiss only starts its closing animation, so act.finish() runs
                        // while the dialog is still animating.
                        dialog.dismiss();
                        act.finish();
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        }
}
