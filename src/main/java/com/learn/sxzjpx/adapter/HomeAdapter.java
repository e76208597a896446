/*
 * Binds CourseBean items into a single row layout and picks which part of it to show from
 * courseStyle. Styles 2 and 3 show the course-centre part filled from the database copy of the
 * course found by course_no, and style 3 also shows progress. Any other style shows the home part
 * from the item itself. For the "hnzjapp" channel a fixed completion label replaces the learning
 * time, and chapter counts replace the percentage. Period and hours text are partly coloured
 * yellow with spans placed by string search.
 */
package com.learn.sxzjpx.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程列表
 */

public class HomeAdapter extends BaseQuickAdapter<CourseBean, BaseViewHolder> {

    private Context ctx;
    private List<CourseBean> list = new ArrayList<>();
    private int courseStyle = 0;// 2、3 使用课程中心布局，其它使用首页布局

    public HomeAdapter(Context ctx, List<CourseBean> list, int courseStyle) {
        super(R.layout.item_sxzjpx_center_course, list);
        this.ctx = ctx;
        this.list = list;
        this.courseStyle = courseStyle;
    }

    @Override
    protected void convert(BaseViewHolder helper, CourseBean item) {

        helper.setText(R.id.tv_CourseName, item.course_name);
        helper.setText(R.id.tv_year, item.create_time);
        // course_type 0 selects the public demand-course label; any other value selects the
        // professional-course label.
        helper.setText(R.id.tv_course_type, item.course_type == 0 ? ctx.getResources().getString(R.string.tv_public_demand_course) : ctx.getResources().getString(R.string.tv_professional_course));
        ImageView iv_course_img = helper.getView(R.id.iv_course_img);
        Glide.with(ctx).load(item.logo).placeholder(R.mipmap.micro_course_banner).error(R.mipmap.micro_course_banner).into(iv_course_img);
        String period = String.valueOf(item.period);
        String learningTime = String.valueOf(item.learning_time);
        if (courseStyle == 2) {// 公共课兑换UI
            // The course-centre part reads is_elective from this stored copy, so a stored course
            // must exist for item.course_no.
            CourseBean courseBean = DatabaseManage.getInstance().getCourseNo(item.course_no);
            showCenterLayout(helper, courseBean, period, AppUtils.getChannelName().equals("hnzjapp")?"完成全部章节":learningTime);
        } else if (courseStyle == 3) {// 兑换UI
            helper.setVisible(R.id.ll_type, true);
            CourseBean courseBean = DatabaseManage.getInstance().getCourseNo(item.course_no);
            showCenterLayout(helper, courseBean, period, AppUtils.getChannelName().equals("hnzjapp")?"完成全部章节":learningTime);
            ImageView iv_select_course = helper.getView(R.id.iv_select_course);
            // The selection icon made visible by showCenterLayout is hidden again here, so this
            // call must come after it.
            iv_select_course.setVisibility(View.GONE);

            if (AppUtils.getChannelName().equals("hnzjapp")) {
                helper.setVisible(R.id.rl_hnzj_progress, true);
                // A finished course (status 1) shows total/total; any other status shows
                // completed/total, e.g. "已完成 3/8 章".
                String chapter = (item.status == 1 ? courseBean.chapter_total : courseBean.chapter_completed);
                helper.setText(R.id.tv_htzj_study_progress, "已完成"
                        + " " + chapter + "/" + courseBean.chapter_total + " 章");
            } else {
                helper.setVisible(R.id.rl_progress, true);
                if (item.status == 1) {
                    // A finished course shows 100 whatever progress is stored.
                    helper.setProgress(R.id.progressBar, 100, 100) ;
                    helper.setText(R.id.tv_progress1, 100 + "%");
                } else {
                    // 从数据库读取课程进度
                    double progress = DatabaseManage.getInstance().getCourseProgress(item.course_id);
                    // The bar gets the truncated int but the label shows the full double, so 45.6
                    // gives a bar at 45 and the text "45.6%".
                    helper.setProgress(R.id.progressBar, (int) progress, 100);
                    helper.setText(R.id.tv_progress1, progress + "%");
                }
            }
        } else {// 首页课程
            helper.setVisible(R.id.ll_type, true);
            showHomeLayout(helper, item,period, AppUtils.getChannelName().equals("hnzjapp")?"完成全部章节":learningTime);

        }
    }

    void showCenterLayout(BaseViewHolder helper, CourseBean item, String period, String learningTime) {
        helper.setVisible(R.id.ll_course_list, true);
        helper.setVisible(R.id.iv_select_course, true);
        helper.setImageResource(R.id.iv_select_course, item.is_elective == 0 ? R.mipmap.course_non_elective : R.mipmap.course_elective);
        TextView tv_period = helper.getView(R.id.tv_period);// 学期
        // 设置部分字体样式
        String strings0 = String.format(ctx.getResources().getString(R.string.tv_course_center_period), period);
        // indexOf finds the first place the value appears in the formatted text. If period "2"
        // sits at index 5, the yellow span covers 5 to 6.
        int start_period0 = strings0.indexOf(period);
        int end_period0 = start_period0 + period.length();
        SpannableStringBuilder style0 = new SpannableStringBuilder(strings0);
        style0.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.yellow)), start_period0, end_period0, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 设置样式
        tv_period.setText(style0);

        TextView tv_hours = helper.getView(R.id.tv_hours);// 学时
        // 设置部分字体样式
        String strings1 = "";
        if (AppUtils.getChannelName().equals("hnzjapp")) {
            strings1 = String.format(ctx.getResources().getString(R.string.tv_course_center_hours_hnzj), learningTime);
        } else {
            strings1 = String.format(ctx.getResources().getString(R.string.tv_course_center_hours), learningTime);
        }

        // Same search as for the period. If the fixed text contains the same characters earlier,
        // the colour lands there instead.
        int start_period1 = strings1.indexOf(learningTime);
        int end_period1 = start_period1 + learningTime.length();
        SpannableStringBuilder style1 = new SpannableStringBuilder(strings1);
        style1.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.yellow)), start_period1, end_period1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 设置样式
        tv_hours.setText(style1);
        // Registers the elective icon with BaseQuickAdapter's item-child click handling, so the
        // host receives taps on it separately from row taps.
        helper.addOnClickListener(R.id.iv_select_course);
    }

    void showHomeLayout(BaseViewHolder helper, CourseBean item, String period, String learningTime) {
        helper.setVisible(R.id.ll_home_course_list, true);
        // The divider is hidden only for the row at adapter position 1.
        helper.setVisible(R.id.divider, helper.getAdapterPosition() != 1);
        // Status 0 shows the study label in yellow, and any other status shows the completed label
        // in green.
        helper.setText(R.id.tv_learning_state, item.status == 0 ? ctx.getResources().getString(R.string.tv_study) : ctx.getResources().getString(R.string.tv_completed))
                .setTextColor(R.id.tv_learning_state, item.status == 0 ? ctx.getResources().getColor(R.color.yellow) : ctx.getResources().getColor(R.color.green)
                );

        TextView tv_period_hours = helper.getView(R.id.tv_period_hours);
        String strings = "";
        if (AppUtils.getChannelName().equals("hnzjapp")) {
            strings = String.format(ctx.getResources().getString(R.string.tv_period_hours_hnzj), period, learningTime);
        } else {
            strings = String.format(ctx.getResources().getString(R.string.tv_period_hours), period, learningTime);
        }
        // The period span is fixed to start at 0, so both format strings must begin with the
        // period value.
        int start_period = 0;
        int end_period = start_period + period.length();

        // The learning-time span starts two characters after the first "间" (or "求" for hnzjapp),
        // skipping the marker and one separator. If the marker is absent, indexOf gives -1 and the
        // span starts at 1.
        int start_learntime = strings.indexOf("间") + 2;
        if (AppUtils.getChannelName().equals("hnzjapp")) {
            start_learntime = strings.indexOf("求") + 2;
        }
        int end_learntime = start_learntime + learningTime.length();
        SpannableStringBuilder style = new SpannableStringBuilder(strings);
        style.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.yellow)), start_period, end_period, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 设置样式
        style.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.yellow)), start_learntime, end_learntime, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 设置样式
        tv_period_hours.setText(style);
    }
}
