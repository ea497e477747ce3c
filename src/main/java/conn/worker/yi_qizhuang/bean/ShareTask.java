package conn.worker.yi_qizhuang.bean;

import java.util.Map;

/**
 * A page's share request: the items by target (timeline, message, fission_timeline,
 * fission_message, onEvent, qq, inviteCard, qrcode, copyLink), the trigger ("click" or "auto") and
 * the type ("1" when a click task opened the chooser).
 */
public class ShareTask {

    /**
     * Keyed by target name, for example "timeline" or "qq".
     */
    private Map<String, ShareItem> items;
    /**
     * Either "click" or "auto".
     */
    private String triggerType;
    /**
     * "1" when a click task opened the chooser.
     */
    private String type;

    public Map<String, ShareItem> getItems() {
        return items;
    }

    public void setItems(Map<String, ShareItem> items) {
        this.items = items;
    }

    public String getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
