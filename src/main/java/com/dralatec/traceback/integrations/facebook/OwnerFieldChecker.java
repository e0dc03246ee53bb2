/*
 * Accepts an object field whose current value is not null and from which the owning listener's
 * extractString returns a string.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

final class OwnerFieldChecker implements ObjectFieldChecker
{
    private AbstractFacebookAdListener owner;

    OwnerFieldChecker(AbstractFacebookAdListener owner) {
        this.owner = owner;
    }

    @Override
    public final boolean check(ObjectField objectField)
    {
        // The null check runs first, so extractString is never called with a null value.
        return objectField.getValue() != null &&
               owner.extractString(objectField.getValue()) != null;
    }
}
