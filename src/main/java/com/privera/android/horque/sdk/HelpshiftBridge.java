/*
 * Connects native "what" messages to the Support help screens and passes two Support delegate
 * callbacks back to native code. install is static and runs against the application, while
 * onCreate registers the instance as a message handler and as the Support delegate. Custom
 * metadata is built in order: HELPSHIFT_INIT_CUSTOM_DATA resets the options, the SET messages add
 * entries, and HELPSHIFT_END_CUSTOM_DATA puts the tags into customData and attaches it to
 * faqOptions. Each show call passes faqOptions as it stands at that moment.
 */
package com.privera.android.horque.sdk;

import android.os.Bundle;
import android.util.Log;

import com.helpshift.delegate.AuthenticationFailureReason;
import com.helpshift.exceptions.InstallException;
import com.helpshift.HelpshiftUser;
import com.helpshift.support.Support;
import com.helpshift.support.SupportInternal;
import com.privera.android.horque.BundleHandler;
import com.privera.android.horque.GameConfig;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueApplication;
import com.privera.android.horque.NativeBindings;
import com.privera.android.horque.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class HelpshiftBridge implements BundleHandler, Support.Delegate
{
    private HorqueActivity activity = null;
    /**
     * Passed to every show call. It stays empty, with no defaults, until
     * HELPSHIFT_INIT_CUSTOM_DATA fills it.
     */
    private HashMap<String, Object> faqOptions = new HashMap<>();
    private HashMap<String, Object> customData = new HashMap<>();
    private ArrayList<String> tags = new ArrayList<>();

    public HelpshiftBridge()
    {

    }

    /**
     * Installer.init runs before install. An InstallException from bad credentials is logged, not
     * rethrown, so startup goes on.
     */
    public static void install(HorqueApplication application)
    {
        HashMap<String, Object> config = new HashMap<>();
        config.put("notificationIcon", R.drawable.notification);
        config.put("disableErrorLogging", true);
        com.helpshift.Installer.init(com.helpshift.ApiProvider.getInstance());
        try
        {
            com.helpshift.Installer.install(application, GameConfig.helpshiftApiKey, GameConfig.helpshiftDomain, GameConfig.helpshiftAppId, config);
        }
        catch (InstallException e)
        {
            Log.e("Horque", "invalid install credentials : ", e);
        }
    }

    public void onCreate(HorqueActivity activity, Bundle savedInstanceState)
    {
        this.activity = activity;
        this.activity.addHandler(this);

        // Makes this instance receive the Support callbacks below, such as notifications and
        // session end.
        Support.setDelegate(this);
    }

    @Override
    public boolean handle(Bundle bundle)
    {
        // A null or unrecognised "what" returns false.
        String what = bundle.getString("what");

        if (what == null)
        {
            return false;
        }
        switch (what)
        {
            case "HELPSHIFT_SHOW_FAQ":
                Support.showFAQs(activity, faqOptions);
                break;
            case "HELPSHIFT_SHOW_FAQ_SECTION":
                String section = bundle.getString("arg0");
                Support.showFAQSection(activity, section, faqOptions);
                break;
            case "HELPSHIFT_INIT_CUSTOM_DATA":
                initCustomData();
                break;
            case "HELPSHIFT_SET_CUSTOM_DATA":
            {
                String key = bundle.getString("arg0");
                String value = bundle.getString("arg1");
                setCustomData(key, value);
                break;
            }
            case "HELPSHIFT_SET_CUSTOM_TAG":
            {
                String value = bundle.getString("arg0");
                addTag(value);
                break;
            }
            case "HELPSHIFT_SET_CUSTOM_CONTACTUS":
            {
                String value = bundle.getString("arg0");
                setContactUsMode(value);
                break;
            }
            case "HELPSHIFT_END_CUSTOM_DATA":
                endCustomData();
                break;
            case "HELPSHIFT_GET_NOTIFICATION_COUNT":
                // The count goes back to native code as the result of this call.
                int count = Support.getNotificationCount();
                NativeBindings.PostNativeResult(count);
                break;
            case "HELPSHIFT_SHOW_CONVERSATION":
                Support.showConversation(activity, faqOptions);
                break;
            default:
                return false;
        }
        return true;
    }

    public void register()
    {
        activity.registerHandler(this);
    }

    private void setCustomData(String key, String value)
    {
        customData.put(key, value);
    }

    private void addTag(String tagName)
    {
        tags.add(tagName);
    }

    private void endCustomData()
    {
        // Convert ArrayList<String> to String[]
        String[] tagArray = new String[tags.size()];
        // toArray fills the presized array, so it gets one slot for each tag added since the last
        // init.
        tagArray = tags.toArray(tagArray);

        customData.put("hs-tags", tagArray);
        // The map itself is stored, not a copy, so SET_CUSTOM_DATA calls made after this, before
        // the next init, still reach later show calls.
        faqOptions.put("hs-custom-metadata", customData);
    }

    private void initCustomData()
    {
        // New collections replace the old ones, so data from an earlier round is dropped instead
        // of merged.
        faqOptions = new HashMap<>();
        customData = new HashMap<>();
        tags = new ArrayList<>();

        faqOptions.put("requireEmail", true);
        faqOptions.put("showSearchOnNewConversation", true);
        faqOptions.put("showConversationResolutionQuestion", false);
    }

    private void setContactUsMode(String contactUsMode)
    {
        // Only "hide" and "show" change the option. "hide" maps to AFTER_VIEWING_FAQS. Any other
        // value leaves the earlier setting in place.
        if (contactUsMode.equals("hide"))
        {
            faqOptions.put("enableContactUs",
                    SupportInternal.EnableContactUs.AFTER_VIEWING_FAQS);
        }
        else if (contactUsMode.equals("show"))
        {
            faqOptions.put("enableContactUs", SupportInternal.EnableContactUs.ALWAYS);
        }
    }

    @Override
    public void sessionBegan() {

    }

    @Override
    public void didReceiveNotification(int count) {
        // The count argument is not forwarded. Native code gets only the message name.
        Log.e("Horque", "helpshiftDidReceiveNotification");
        NativeBindings.SendNativeMessage("HELPSHIFT_NOTIFICATION_RECEIVED");
    }

    @Override
    public void newConversationStarted(String message) {

    }

    @Override
    public void sessionEnded() {
        Log.e("Horque", "helpshiftSessionEnded");
        NativeBindings.SendNativeMessage("HELPSHIFT_SESSION_ENDED");
    }

    @Override
    public void conversationEnded() {

    }

    @Override
    public void userCompletedCustomerSatisfactionSurvey(int value, String text) {

    }

    @Override
    public void userRepliedToConversation(String message) {

    }

    @Override
    public void authenticationFailed(HelpshiftUser user, AuthenticationFailureReason reason) {

    }

    @Override
    public void userSentAttachment(File file) {

    }
}
