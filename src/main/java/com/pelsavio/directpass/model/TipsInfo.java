/*
 * Keeps the passcard and secure-note list tip state: ordered queues of tip codes waiting to be
 * shown, a history of codes moved out of the queue, per-category note flags and a few list
 * settings. The constructor seeds the queues from DWMHelper.showMonitorFeature and the Android SDK
 * level. addPasscardTips and addPasscardTipsForce push a code to the front of the passcard queue.
 * updateTipsInfo reconciles queue and history with whether the app assistant is enabled, and
 * resets the launch time, enabled flag and version when it queued something. The getters hand out
 * the live lists, so callers that change them change this object.
 */
package com.pelsavio.directpass.model;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.pelsavio.directpass.extension.utils.AppExtensionUtils;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.misc.MyLogger;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

public class TipsInfo {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(TipsInfo.class), "[Tip] ");
    /**
     * Epoch milliseconds, set from System.currentTimeMillis() each time updateTipsInfo decides to
     * reset the config; it stays 0 until then.
     */
    private long first_launch_time;
    private boolean passcard_list_enabled = false;
    private String passcard_list_state;
    private boolean secure_note_list_enabled = false;
    private String secure_note_list_state;
    /**
     * Note categories 0 to 7 each start enabled; only their setters change them.
     */
    private boolean note_list_category_0_enabled = true;
    private boolean note_list_category_1_enabled = true;
    private boolean note_list_category_2_enabled = true;
    private boolean note_list_category_3_enabled = true;
    private boolean note_list_category_4_enabled = true;
    private boolean note_list_category_5_enabled = true;
    private boolean note_list_category_6_enabled = true;
    private boolean note_list_category_7_enabled = true;
    /**
     * Codes that addPasscardTips will no longer queue; updateTipsInfo appends to it without
     * checking, so one code can appear more than once.
     */
    private List<String> passcard_list_tips_history;
    /**
     * Pending passcard tip codes, front first; both add methods insert at index 0 and never add a
     * code that is already present.
     */
    private List<String> passcard_list_tips_order;
    private List<String> secure_note_list_tips_order;
    private String version;

    /**
     * Seeds the lists. On SDK 26 with the monitor feature on, the passcard queue is ["06","04"];
     * below SDK 26 with it off, it is ["03"]. History starts empty and the secure-note queue is
     * ["00"].
     */
    public TipsInfo() {
        passcard_list_tips_history = new ArrayList<String>();

        List<String> passcardTipsOrder = new ArrayList<String>();

        if (DWMHelper.showMonitorFeature) {
            // add monitor new tips
            passcardTipsOrder.add("06");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // SDK_INT 26 (Android 8) or above
            passcardTipsOrder.add("04");
        }
        else {
            passcardTipsOrder.add("03");
        }
        this.passcard_list_tips_order = passcardTipsOrder;

        List<String> secureNoteTipsOrder = new ArrayList<String>();
        secureNoteTipsOrder.add("00");
        this.secure_note_list_tips_order = secureNoteTipsOrder;
    }

    /**
     * 原始的 addPasscardTips,
     * 把新tip加入到最優先位置，如果有重複自動忽略
     */
    public boolean addPasscardTips(String tips) {
        // A code found in history is never requeued here, even after it has left the queue.
        for (String passcard_list_tips_item : this.passcard_list_tips_history) {
            if (TextUtils.equals(passcard_list_tips_item, tips)) {
                return false;
            }
        }
        // Refusing codes already queued keeps the queue free of duplicates; the false result tells
        // updateTipsInfo that nothing changed.
        for (String passcard_list_tips_item : this.passcard_list_tips_order) {
            if (TextUtils.equals(passcard_list_tips_item, tips)) {
                return false;
            }
        }

        // Front insertion puts the last code added first: adding "06" to ["04"] gives ["06","04"].
        this.passcard_list_tips_order.add(0, tips);
        return true;
    }

    /**
     * 把新tip加入到最優先位置，不檢查歷史紀錄，已在排序中則忽略
     */
    public boolean addPasscardTipsForce(String tips) {
        // Drops the first "07" from history whatever code is passed, so a later
        // addPasscardTips("07") is no longer blocked by that entry; history is otherwise ignored
        // here.
        this.passcard_list_tips_history.remove("07");
        for (String passcard_list_tips_item : this.passcard_list_tips_order) {
            if (TextUtils.equals(passcard_list_tips_item, tips)) {
                return false;
            }
        }
        this.passcard_list_tips_order.add(0, tips);
        return true;
    }


    public String getPasscard_list_state() {
        return this.passcard_list_state;
    }

    public List<String> getPasscard_list_tips_history() {
        return this.passcard_list_tips_history;
    }

    public List<String> getPasscard_list_tips_order() {
        return this.passcard_list_tips_order;
    }

    public boolean isPasscard_list_enabled() {
        return this.passcard_list_enabled;
    }

    public boolean isSecure_note_list_enabled() {
        return this.secure_note_list_enabled;
    }

    public long getFirst_launch_time() {
        return this.first_launch_time;
    }

    public String getVersion() {
        return this.version;
    }

    public void setFirst_launch_time(long first_launch_time) {
        this.first_launch_time = first_launch_time;
    }

    public void setNote_list_category_0_enabled(boolean note_list_category_0_enabled) {
        this.note_list_category_0_enabled = note_list_category_0_enabled;
    }

    public void setNote_list_category_1_enabled(boolean note_list_category_1_enabled) {
        this.note_list_category_1_enabled = note_list_category_1_enabled;
    }

    public void setNote_list_category_2_enabled(boolean note_list_category_2_enabled) {
        this.note_list_category_2_enabled = note_list_category_2_enabled;
    }

    public void setNote_list_category_3_enabled(boolean note_list_category_3_enabled) {
        this.note_list_category_3_enabled = note_list_category_3_enabled;
    }

    public void setNote_list_category_4_enabled(boolean note_list_category_4_enabled) {
        this.note_list_category_4_enabled = note_list_category_4_enabled;
    }

    public void setNote_list_category_5_enabled(boolean note_list_category_5_enabled) {
        this.note_list_category_5_enabled = note_list_category_5_enabled;
    }

    public void setNote_list_category_6_enabled(boolean note_list_category_6_enabled) {
        this.note_list_category_6_enabled = note_list_category_6_enabled;
    }

    public void setNote_list_category_7_enabled(boolean note_list_category_7_enabled) {
        this.note_list_category_7_enabled = note_list_category_7_enabled;
    }

    public void setPasscard_list_enabled(boolean passcard_list_enabled) {
        this.passcard_list_enabled = passcard_list_enabled;
    }

    public void setPasscard_list_state(String passcard_list_state) {
        this.passcard_list_state = passcard_list_state;
    }

    public void setPasscard_list_tips_history(List<String> passcard_list_tips_history) {
        this.passcard_list_tips_history = passcard_list_tips_history;
    }

    public void setPasscard_list_tips_order(List<String> passcard_list_tips_order) {
        this.passcard_list_tips_order = passcard_list_tips_order;
    }

    public void setSecure_note_list_enabled(boolean secure_note_list_enabled) {
        this.secure_note_list_enabled = secure_note_list_enabled;
    }

    public void setSecure_note_list_state(String secure_note_list_state) {
        this.secure_note_list_state = secure_note_list_state;
    }

    public void setSecure_note_list_tips_order(List<String> secure_note_list_tips_order) {
        this.secure_note_list_tips_order = secure_note_list_tips_order;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSecure_note_list_state() {
        return this.secure_note_list_state;
    }

    public boolean isNote_list_category_0_enabled() {
        return this.note_list_category_0_enabled;
    }

    public boolean isNote_list_category_1_enabled() {
        return this.note_list_category_1_enabled;
    }

    public boolean isNote_list_category_2_enabled() {
        return this.note_list_category_2_enabled;
    }

    public boolean isNote_list_category_3_enabled() {
        return this.note_list_category_3_enabled;
    }

    public boolean isNote_list_category_4_enabled() {
        return this.note_list_category_4_enabled;
    }

    public boolean isNote_list_category_5_enabled() {
        return this.note_list_category_5_enabled;
    }

    public boolean isNote_list_category_6_enabled() {
        return this.note_list_category_6_enabled;
    }

    public boolean isNote_list_category_7_enabled() {
        return this.note_list_category_7_enabled;
    }

    public List<String> getSecure_note_list_tips_order() {
        return this.secure_note_list_tips_order;
    }

    /**
     * needUpdatePasscardConfig starts true, so the assistant-enabled branches, which queue
     * nothing, still lead to the reset below unless the monitor step sets it to false.
     */
    public void updateTipsInfo(Context context) {
        boolean needUpdatePasscardConfig = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // SDK_INT 26 (Android 8) or above

            // 系統輔助服務已經啟動時，將兩種提示移入歷史紀錄
            if (AppExtensionUtils.isEnableAppAssistant(context)) {
                // remove(Object) drops only the first match and does nothing when the code is
                // absent, while add runs unconditionally, so each call with the assistant enabled
                // appends "04" and "03" to history again.
                passcard_list_tips_order.remove("04");
                passcard_list_tips_history.add("04");
                passcard_list_tips_order.remove("03");
                passcard_list_tips_history.add("03");
            }
            else {
                // Queues "04" only if it is in neither list; when that succeeds, "03" is moved to
                // history so it does not sit in the queue beside the new "04". If "04" was already
                // queued, as the constructor does on SDK 26, the result is false and "03" is left
                // alone.
                needUpdatePasscardConfig = addPasscardTips("04");
                if (needUpdatePasscardConfig) {
                    passcard_list_tips_order.remove("03");
                    passcard_list_tips_history.add("03");
                }
            }
        }
        else {
            // 系統輔助服務已經啟動時，將兩種提示移入歷史紀錄
            if (AppExtensionUtils.isEnableAppAssistant(context)) {
                passcard_list_tips_order.remove("04");
                passcard_list_tips_history.add("04");
                passcard_list_tips_order.remove("03");
                passcard_list_tips_history.add("03");
            }
            else {
                // Mirror of the SDK 26 branch with the roles of "03" and "04" swapped.
                needUpdatePasscardConfig = addPasscardTips("03");
                if (needUpdatePasscardConfig) {
                    passcard_list_tips_order.remove("04");
                    passcard_list_tips_history.add("04");
                }
            }
        }

        // This overwrites the earlier result rather than combining with it. If "04" was just
        // queued but "06" is already in the queue, as after construction with the monitor feature
        // on, the flag ends false and no reset happens.
        if (DWMHelper.showMonitorFeature) {
            // add new monitor tips
            needUpdatePasscardConfig = addPasscardTips("06");
        }

        // Runs when the last tracked step changed the queue: it restarts the launch clock,
        // switches the list off and stamps the version literal.
        if (needUpdatePasscardConfig) {
            setFirst_launch_time(System.currentTimeMillis());
            setPasscard_list_enabled(false);
            setVersion("5.80.1291");
        }

        // The block above sets passcard_list_enabled to false, so this only has an effect when no
        // reset happened and the list was still enabled.
        if (this.passcard_list_enabled) {
            setVersion("5.80.1291");
        }
    }
}
