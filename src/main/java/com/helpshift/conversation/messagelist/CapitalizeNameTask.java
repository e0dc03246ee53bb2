/*
 * Fills the new-conversation input with the given name when that input is empty, upper-casing only
 * the first character. Nothing happens if the input already has text or the name is empty.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.StringUtils;
import com.helpshift.common.domain.DomainTask;

class CapitalizeNameTask extends DomainTask {
    final NewConversationViewModel viewModel;
    final String name;

    CapitalizeNameTask(NewConversationViewModel viewModel, String name) {
        this.viewModel = viewModel;
        this.name = name;
    }

    @Override
    public void run() {
        // Prefill an empty input with the name, first letter upper-cased
        if (StringUtils.isEmpty(viewModel.inputText.getText())) {
            if (!StringUtils.isEmpty(name)) {
                // The emptiness check above guarantees at least one character for substring(0, 1);
                // for example "alice" becomes "Alice" and "bob smith" becomes "Bob smith".
                String newDescription = name.substring(0, 1).toUpperCase() + name.substring(1);
                viewModel.inputText.setText(newDescription);
            }
        }
    }
}
