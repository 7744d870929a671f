/*
 * Inflates the calibration fragment layout and checks that every view it needs is present, then
 * packs the views into nested holders (CalibLabels and StatusBinding) and finally into a
 * CalibBinding. inflate walks three subtrees in a fixed order: the calibs panel, the root-level
 * clock and guideline views, then the status panel. Each of the three subtrees has its own tracker
 * variable, holding the ID of the view being looked up at that moment. The first missing view
 * makes control fall out of the nested ifs to a NullPointerException naming that ID. Callers get
 * either a fully populated binding or an exception, never a partly filled one.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.welralio.mictrigger.CalibLabels;
import com.welralio.mictrigger.StatusBinding;
import com.welralio.mictrigger.StepRow;
import androidx.viewbinding.ViewBindings;

import com.welralio.mictrigger.R;

// Holds the views of fragment_calib.
public final class CalibBinding {

    /**
     * Root of the inflated layout, stored as the ConstraintLayout passed to the constructor;
     * inflate passes the view returned by the inflater.
     */
    public final Object root;

    /**
     * CalibLabels holder built from the calibs subtree, with its step rows, reset icons and value
     * texts.
     */
    public final Object labels;

    /**
     * TextClock found directly under the root.
     */
    public final Object clockView;

    /**
     * FrameLayout with ID fl_clock, found directly under the root.
     */
    public final Object clockFrame;

    /**
     * Root-level guideline with ID low_guideline; the status panel also checks for a view with
     * this same ID, but that one is not kept.
     */
    public final Object lowGuideline;

    /**
     * StatusBinding holder built from the status subtree.
     */
    public final Object statusBinding;

    /**
     * Stores each argument unchanged with no null checks, so the non-null guarantee comes only
     * from inflate.
     */
    public CalibBinding(ConstraintLayout rootView, CalibLabels calibs,
                        TextClock clock, FrameLayout flClock,
                        Guideline lowGuideline, StatusBinding status) {
        this.root = rootView;
        this.labels = calibs;
        this.clockView = clock;
        this.clockFrame = flClock;
        this.lowGuideline = lowGuideline;
        this.statusBinding = status;
    }

    /**
     * Builds a complete binding or throws; parent only supplies layout parameters, since the
     * inflated view is not attached to it.
     */
    public static CalibBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false, so the caller must add the returned root to a container itself.
        View root = inflater.inflate(R.layout.fragment_calib, parent, false);
        // id tracks the root-level lookup in progress; it starts at calibs so a missing calibs
        // panel is reported under that ID by the last throw.
        int id = R.id.calibs;
        // The calibs panel is looked up first, because all of the label views below are searched
        // inside it and not in the root.
        View calibs = ViewBindings.findChildViewById(root, R.id.calibs);
        if (calibs != null) {
            // calibsId plays the role of id inside the calibs subtree; each step assigns the next
            // ID before looking it up, so the throw after this block names exactly the view that
            // was missing.
            int calibsId = R.id.fl_ads;
            // For example, if fl_ads is found but iv_info is not, calibsId holds R.id.iv_info when
            // control falls out of the nested ifs to the calibs throw.
            FrameLayout flAds = (FrameLayout)ViewBindings.findChildViewById(calibs, R.id.fl_ads);
            if (flAds != null) {
                calibsId = R.id.iv_info;
                ImageView ivInfo = (ImageView)ViewBindings.findChildViewById(calibs, R.id.iv_info);
                if (ivInfo != null) {
                    calibsId = R.id.iv_resetlen;
                    ImageView ivResetlen = (ImageView)ViewBindings.findChildViewById(calibs, R.id.iv_resetlen);
                    if (ivResetlen != null) {
                        calibsId = R.id.iv_resetvol;
                        ImageView ivResetvol = (ImageView)ViewBindings.findChildViewById(calibs, R.id.iv_resetvol);
                        if (ivResetvol != null) {
                            calibsId = R.id.ll_resetlen;
                            // Both reset LinearLayouts are only checked for presence; neither is
                            // kept or passed to CalibLabels.
                            if ((LinearLayout)ViewBindings.findChildViewById(calibs, R.id.ll_resetlen) != null) {
                                calibsId = R.id.ll_resetvol;
                                if ((LinearLayout)ViewBindings.findChildViewById(calibs, R.id.ll_resetvol) != null) {
                                    calibsId = R.id.step1_silent;
                                    // Each of the six step views is passed to StepRow.bind as soon
                                    // as it is found, before the next step is looked up.
                                    View step1Silent = ViewBindings.findChildViewById(calibs, R.id.step1_silent);
                                    if (step1Silent != null) {
                                        // The StepRow for the silent step; the voice, cough, low,
                                        // stop-length and long-length rows follow in the same
                                        // pattern.
                                        StepRow bindSilent = StepRow.bind(step1Silent);
                                        calibsId = R.id.step2_voice;
                                        View step2Voice = ViewBindings.findChildViewById(calibs, R.id.step2_voice);
                                        if (step2Voice != null) {
                                            StepRow bindVoice = StepRow.bind(step2Voice);
                                            calibsId = R.id.step3_cough;
                                            View step3Cough = ViewBindings.findChildViewById(calibs, R.id.step3_cough);
                                            if (step3Cough != null) {
                                                StepRow bindCough = StepRow.bind(step3Cough);
                                                calibsId = R.id.step4_low;
                                                View step4Low = ViewBindings.findChildViewById(calibs, R.id.step4_low);
                                                if (step4Low != null) {
                                                    StepRow bindLow = StepRow.bind(step4Low);
                                                    calibsId = R.id.step5_stoplen;
                                                    View step5Stoplen = ViewBindings.findChildViewById(calibs, R.id.step5_stoplen);
                                                    if (step5Stoplen != null) {
                                                        StepRow bindStoplen = StepRow.bind(step5Stoplen);
                                                        calibsId = R.id.step6_longlen;
                                                        View step6Longlen = ViewBindings.findChildViewById(calibs, R.id.step6_longlen);
                                                        if (step6Longlen != null) {
                                                            StepRow bindLonglen = StepRow.bind(step6Longlen);
                                                            calibsId = R.id.tv_voicelen;
                                                            TextView tvVoicelen = (TextView)ViewBindings.findChildViewById(calibs, R.id.tv_voicelen);
                                                            if (tvVoicelen != null) {
                                                                calibsId = R.id.tv_volume;
                                                                TextView tvVolume = (TextView)ViewBindings.findChildViewById(calibs, R.id.tv_volume);
                                                                if (tvVolume != null) {
                                                                    calibsId = R.id.v_navspacer;
                                                                    View vNavspacer = ViewBindings.findChildViewById(calibs, R.id.v_navspacer);
                                                                    if (vNavspacer != null) {
                                                                        // The calibs view is cast to ConstraintLayout here;
                                                                        // if the layout used another type, a
                                                                        // ClassCastException would occur instead of the
                                                                        // missing-view exception.
                                                                        ConstraintLayout calibsLayout = (ConstraintLayout)calibs;
                                                                        // The CalibLabels argument order must follow its
                                                                        // constructor: fl_ads, the three icons, the six step
                                                                        // rows, the two value texts and the nav spacer.
                                                                        CalibLabels bindCalibs = new CalibLabels(flAds,
                                                                            ivInfo, ivResetlen, ivResetvol, bindSilent, bindVoice,
                                                                            bindCough, bindLow, bindStoplen, bindLonglen, tvVoicelen,
                                                                            tvVolume, vNavspacer);
                                                                        // From here id again tracks root-level lookups; the
                                                                        // calibs subtree is complete, so a failure below can
                                                                        // no longer be reported through calibsId.
                                                                        id = R.id.clock;
                                                                        // The clock, fl_clock, low_guideline and status are
                                                                        // searched under the root; if any of them is
                                                                        // missing, id names it in the throw near the end.
                                                                        TextClock clock = (TextClock)ViewBindings.findChildViewById(root, R.id.clock);
                                                                        if (clock != null) {
                                                                            id = R.id.fl_clock;
                                                                            FrameLayout flClock = (FrameLayout)ViewBindings.findChildViewById(root, R.id.fl_clock);
                                                                            if (flClock != null) {
                                                                                id = R.id.low_guideline;
                                                                                // This root-level low_guideline is the one kept in
                                                                                // the binding.
                                                                                Guideline lowGuideline = (Guideline)ViewBindings.findChildViewById(root,
                                                                                    R.id.low_guideline);
                                                                                if (lowGuideline != null) {
                                                                                    id = R.id.status;
                                                                                    // The status panel is a root child whose own
                                                                                    // children are checked next, through statusId.
                                                                                    View status = ViewBindings.findChildViewById(root, R.id.status);
                                                                                    if (status != null) {
                                                                                        // statusId tracks lookups inside the status subtree
                                                                                        // and is read only by the throw that follows the
                                                                                        // status block.
                                                                                        int statusId = R.id.bottom_guideline;
                                                                                        // Guidelines inside status (bottom, low, mic, stat,
                                                                                        // top) are only checked for presence and are not
                                                                                        // kept in StatusBinding.
                                                                                        if ((Guideline)ViewBindings.findChildViewById(status, R.id.bottom_guideline) != null) {
                                                                                            statusId = R.id.fl_left;
                                                                                            FrameLayout flLeft = (FrameLayout)ViewBindings.findChildViewById(status, R.id.fl_left);
                                                                                            if (flLeft != null) {
                                                                                                statusId = R.id.iv_indicator;
                                                                                                ImageView ivIndicator = (ImageView)ViewBindings.findChildViewById(status, R.id.iv_indicator);
                                                                                                if (ivIndicator != null) {
                                                                                                    statusId = R.id.iv_listen;
                                                                                                    ImageView ivListen = (ImageView)ViewBindings.findChildViewById(status, R.id.iv_listen);
                                                                                                    if (ivListen != null) {
                                                                                                        statusId = R.id.iv_menu;
                                                                                                        ImageView ivMenu = (ImageView)ViewBindings.findChildViewById(status, R.id.iv_menu);
                                                                                                        if (ivMenu != null) {
                                                                                                            statusId = R.id.iv_mode;
                                                                                                            ImageView ivMode = (ImageView)ViewBindings.findChildViewById(status, R.id.iv_mode);
                                                                                                            if (ivMode != null) {
                                                                                                                // This lookup uses the same low_guideline ID as the
                                                                                                                // root-level one, but searches under the status
                                                                                                                // view.
                                                                                                                statusId = R.id.low_guideline;
                                                                                                                if ((Guideline)ViewBindings.findChildViewById(status, R.id.low_guideline) != null) {
                                                                                                                    statusId = R.id.mic_guideline;
                                                                                                                    if ((Guideline)ViewBindings.findChildViewById(status, R.id.mic_guideline) != null) {
                                                                                                                        statusId = R.id.rl_status;
                                                                                                                        RelativeLayout rlStatus = (RelativeLayout)ViewBindings.findChildViewById(status,
                                                                                                                            R.id.rl_status);
                                                                                                                        if (rlStatus != null) {
                                                                                                                            statusId = R.id.stat_guideline;
                                                                                                                            if ((Guideline)ViewBindings.findChildViewById(status, R.id.stat_guideline) != null) {
                                                                                                                                statusId = R.id.top_guideline;
                                                                                                                                if ((Guideline)ViewBindings.findChildViewById(status, R.id.top_guideline) != null) {
                                                                                                                                    statusId = R.id.tv_caret;
                                                                                                                                    TextView tvCaret = (TextView)ViewBindings.findChildViewById(status, R.id.tv_caret);
                                                                                                                                    if (tvCaret != null) {
                                                                                                                                        statusId = R.id.tv_fukidashistatus;
                                                                                                                                        // The fukidashistatus view is first fetched as a
                                                                                                                                        // plain View and then cast to TextView for its own
                                                                                                                                        // binding holder.
                                                                                                                                        View tvFukidashistatus = ViewBindings.findChildViewById(status,
                                                                                                                                            R.id.tv_fukidashistatus);
                                                                                                                                        if (tvFukidashistatus != null) {
                                                                                                                                            // If this view is not a TextView, the cast throws
                                                                                                                                            // ClassCastException instead of reporting it as
                                                                                                                                            // missing.
                                                                                                                                            TextView fukidashiText = (TextView)tvFukidashistatus;
                                                                                                                                            com.welralio.mictrigger.FukidashiStatusBinding bindFukidashistatus =
                                                                                                                                                new com.welralio.mictrigger.FukidashiStatusBinding(fukidashiText);
                                                                                                                                            statusId = R.id.tv_status;
                                                                                                                                            TextView tvStatus = (TextView)ViewBindings.findChildViewById(status,
                                                                                                                                                R.id.tv_status);
                                                                                                                                            if (tvStatus != null) {
                                                                                                                                                statusId = R.id.tv_statustitle;
                                                                                                                                                TextView tvStatustitle = (TextView)ViewBindings.findChildViewById(status,
                                                                                                                                                    R.id.tv_statustitle);
                                                                                                                                                if (tvStatustitle != null) {
                                                                                                                                                    statusId = R.id.tv_sub;
                                                                                                                                                    TextView tvSub = (TextView)ViewBindings.findChildViewById(status,
                                                                                                                                                        R.id.tv_sub);
                                                                                                                                                    if (tvSub != null) {
                                                                                                                                                        ConstraintLayout statusLayout = (ConstraintLayout)status;
                                                                                                                                                        // StatusBinding takes, in order, fl_left, the four
                                                                                                                                                        // icons, rl_status, the caret text, the
                                                                                                                                                        // fukidashistatus holder and the three status texts.
                                                                                                                                                        StatusBinding bindStatus = new StatusBinding(flLeft,
                                                                                                                                                            ivIndicator, ivListen, ivMenu, ivMode, rlStatus,
                                                                                                                                                            tvCaret, bindFukidashistatus, tvStatus,
                                                                                                                                                            tvStatustitle, tvSub);
                                                                                                                                                        // This is the only successful return; reaching it
                                                                                                                                                        // means that every lookup in all three subtrees
                                                                                                                                                        // found a view.
                                                                                                                                                        return new CalibBinding((ConstraintLayout)root,
                                                                                                                                                            bindCalibs, clock, flClock, lowGuideline,
                                                                                                                                                            bindStatus);
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                        // Raised when a view inside status is missing; the
                                                                                        // resource name is resolved from statusId through
                                                                                        // the status view's resources.
                                                                                        throw new NullPointerException("Missing required view with ID: ".concat(status.getResources().getResourceName(statusId)));
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                        // Raised when the clock, fl_clock, low_guideline or
                                                                        // status view under the root is missing; id holds
                                                                        // the ID that was being looked up.
                                                                        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources()
                                                                            .getResourceName(id)));
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Raised when a view inside the calibs panel is missing, and names calibsId.
            throw new NullPointerException("Missing required view with ID: ".concat(calibs.getResources()
                .getResourceName(calibsId)));
        }
        // Raised only when calibs itself is missing, because id is still R.id.calibs at this
        // point.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources()
            .getResourceName(id)));
    }
}
