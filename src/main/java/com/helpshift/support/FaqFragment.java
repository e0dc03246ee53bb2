/*
 * Builds either the FAQ list or a single answer by adding TextView rows to a container; the
 * arguments choose which. An ANSWER entry selects the answer; otherwise cached sections are shown,
 * or fetched. FetchTask fetches on the domain's parallel executor and passes the JSON array, or
 * null on failure, to ShowTask on the UI thread. Tapping a question pushes a new instance onto the
 * back stack while this one stays alive. So sections and questionViewed survive and are used again
 * when the user comes back.
 */
package com.helpshift.support;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.helpshift.Core;
import com.helpshift.R;
import com.helpshift.common.domain.DomainTask;
import com.helpshift.common.domain.network.AuthNetwork;
import com.helpshift.common.domain.network.ErrorHandlingNetwork;
import com.helpshift.common.domain.network.GetNetwork;
import com.helpshift.common.domain.network.RetryNetwork;
import com.helpshift.common.domain.network.VersionedNetwork;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.network.RequestData;
import com.helpshift.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The FAQ screen: the sections and their questions fetched from the backend (only the section that
 * the arguments name, when they name one: an unknown one shows the empty state), or one question's
 * answer. Contact-us shows as the "enableContactUs" option says: at once (ALWAYS, or unset), or
 * once a question was viewed (AFTER_VIEWING_FAQS); it leads to the conversation.
 */
public class FaqFragment extends Fragment implements View.OnClickListener {
    /** The arguments: the FAQ screen, and the section's publish id. */
    static final String FAQS = "faqs";
    static final String SECTION = "section";
    /**
     * Argument keys of the answer screen; ANSWER being present is what selects answer mode.
     */
    private static final String QUESTION = "question";
    private static final String ANSWER = "answer";
    private static final String TAG = "Helpshift_Faq";

    private LinearLayout list;
    private TextView emptyView;
    private View contactUs;
    /**
     * Kept across view recreation, so returning from an answer needs no refetch. It is null after
     * a failed fetch, so the next view creation fetches again.
     */
    private JSONArray sections;
    private boolean questionViewed;

    static FaqFragment newInstance(Bundle args) {
        FaqFragment fragment = new FaqFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hs__faq_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(R.id.hs__faq_list);
        emptyView = view.findViewById(R.id.hs__faq_empty);
        contactUs = view.findViewById(R.id.hs__contact_us);
        contactUs.setOnClickListener(this);
        boolean answer = getArguments().containsKey(ANSWER);
        String contactUsMode = Core.get().domain.getSettings().getString("enableContactUs");
        // Visible on an answer, after a question was viewed, or for any mode but
        // AFTER_VIEWING_FAQS. An unset mode makes equals false, so contact-us shows.
        contactUs.setVisibility(answer || questionViewed
                || !SupportInternal.EnableContactUs.AFTER_VIEWING_FAQS.name().equals(contactUsMode)
                ? View.VISIBLE : View.GONE);
        if (answer) {
            addRow(getArguments().getString(QUESTION), true);
            addRow(getArguments().getString(ANSWER), false);
        } else if (sections != null) {
            show(sections);
        } else {
            Core.get().domain.runParallel(new FetchTask(this));
        }
    }

    /**
     * Lists the sections' questions, or the empty state (the failure's when sections is null).
     */
    void show(JSONArray sections) {
        this.sections = sections;
        int shown = 0;
        for (int i = 0; sections != null && i < sections.length(); i++) {
            JSONObject section = sections.optJSONObject(i);
            JSONArray questions = section.optJSONArray("faqs");
            // && binds before ||. A section is skipped when a section argument is set and its id
            // differs, or when it has no questions. With section "s1", a section "s2" is skipped
            // even with questions.
            if (getArguments().containsKey(SECTION) && !section.optString("id").equals(getArguments().getString(SECTION))
                    || questions == null || questions.length() == 0) {
                continue;
            }
            addRow(section.optString("title"), true);
            for (int j = 0; j < questions.length(); j++) {
                // The question's JSON is the row's tag, which onClick reads to build the answer
                // screen.
                addRow(questions.optJSONObject(j).optString("title"), false).setTag(questions.optJSONObject(j));
                shown++;
            }
        }
        // shown counts only question rows, so the empty state appears exactly when none was
        // listed. Its text tells a failed fetch from an empty one.
        emptyView.setText(sections == null ? R.string.hs__faqs_not_loaded : R.string.hs__no_faqs);
        emptyView.setVisibility(shown == 0 ? View.VISIBLE : View.GONE);
    }

    private TextView addRow(String text, boolean heading) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setPadding(0, 16, 0, 16);
        if (heading) {
            row.setTypeface(Typeface.DEFAULT_BOLD);
        } else if (!getArguments().containsKey(ANSWER)) {
            row.setOnClickListener(this);
        }
        list.addView(row);
        return row;
    }

    /**
     * Contact-us opens the conversation; a question opens its answer.
     */
    @Override
    public void onClick(View view) {
        // Checked first because contact-us has no tag. The host must be a SupportActivity for this
        // cast.
        if (view == contactUs) {
            ((SupportActivity) getActivity()).showConversation();
            return;
        }
        JSONObject question = (JSONObject) view.getTag();
        // Set before leaving, so the recreated list shows contact-us in AFTER_VIEWING_FAQS mode.
        questionViewed = true;
        Bundle args = new Bundle();
        args.putString(QUESTION, question.optString("title"));
        args.putString(ANSWER, question.optString("body"));
        // Replaces this fragment in its own container and keeps it on the back stack, so back
        // returns to the list.
        getFragmentManager().beginTransaction().replace(getId(), newInstance(args)).addToBackStack(null).commit();
    }

    /**
     * Fetches the FAQ sections, then shows them on the UI thread.
     */
    static class FetchTask extends DomainTask {
        final FaqFragment fragment;
        final Core core = Core.get();

        FetchTask(FaqFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            JSONArray sections = null;
            try {
                GetNetwork request = new GetNetwork("/faqs/", core.domain, core.platform);
                // The GET is wrapped, inside out, in versioned, retry, error-handling and auth
                // layers. The body is parsed as a JSON array.
                sections = new JSONArray(new AuthNetwork(new ErrorHandlingNetwork(new RetryNetwork(
                        new VersionedNetwork(request)), core.platform))
                        .makeRequest(new RequestData(new HashMap<String, String>())).body);
            } catch (RootAPIException | JSONException e) {
                Logger.log(TAG, "FAQs not fetched", e);
            }
            // Posted on failure too, so show receives null and displays the failure text.
            core.domain.runOnUI(new ShowTask(fragment, sections));
        }
    }

    static class ShowTask extends DomainTask {
        final FaqFragment fragment;
        final JSONArray sections;

        ShowTask(FaqFragment fragment, JSONArray sections) {
            this.fragment = fragment;
            this.sections = sections;
        }

        @Override
        public void run() {
            // The view may be gone by the time the fetch ends; its rows would have nowhere to go.
            if (fragment.getView() != null) {
                fragment.show(sections);
            }
        }
    }
}
