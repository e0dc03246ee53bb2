package com.dralatec.traceback.internal;

import android.app.Activity;

import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Searches for fields of an object based on a specific criteria.
 */
public class ReflectiveFieldFinder {

    /**
     * This class collects the chain of fields that leads to a found field.
     */
    final class FieldCollector {
        /**
         * Fields from the root down to the current candidate, in order; findCachedField replays
         * this list to reach the same field again.
         */
        private List<Field> fields;

        FieldCollector() {
            this.fields = new ArrayList<Field>();
        }

        /**
         * Removes the last equal Field in the list, undoing the addField made before this field
         * was explored.
         */
        final void removeField(Field field) {
            this.fields.remove(this.fields.lastIndexOf(field));
        }

        final void addField(Field field) {
            this.fields.add(field);
        }

        final List<Field> getFields() {
            return this.fields;
        }

    }

    /**
     * This map will store cached fields for future referencing.
     */
    private Map<CacheKey, FieldCollector> cache;

    /**
     * Key of the cached field chains.
     */
    final class CacheKey {
        private Class objectClass;
        /**
         * Checker and getter are keyed by class, not instance, so two instances of one class share
         * cache entries.
         */
        private Class<? extends ObjectFieldChecker> checkerClass;
        private Class<? extends FieldGetter> getterClass;
        /**
         * Kept by reference and compared by content; changing the caller's list after a search
         * changes this key's hash.
         */
        private List<String> classPrefixes;
        private int maxDepth;

        CacheKey(final Class objectClass, final Class<? extends ObjectFieldChecker> checkerClass, final Class<? extends FieldGetter> getterClass, final List<String> classPrefixes, final int maxDepth) {
            this.objectClass = objectClass;
            this.checkerClass = checkerClass;
            this.getterClass = getterClass;
            this.classPrefixes = classPrefixes;
            this.maxDepth = maxDepth;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CacheKey cacheKey = (CacheKey) o;

            if (maxDepth != cacheKey.maxDepth) return false;
            if (objectClass != null ? !objectClass.equals(cacheKey.objectClass) : cacheKey.objectClass != null)
                return false;
            if (checkerClass != null ? !checkerClass.equals(cacheKey.checkerClass) : cacheKey.checkerClass != null)
                return false;
            if (getterClass != null ? !getterClass.equals(cacheKey.getterClass) : cacheKey.getterClass != null)
                return false;
            return !(classPrefixes != null ? !classPrefixes.equals(cacheKey.classPrefixes) : cacheKey.classPrefixes != null);
        }

        @Override
        public final int hashCode() {
            int result = objectClass != null ? objectClass.hashCode() : 0;
            result = 31 * result + (checkerClass != null ? checkerClass.hashCode() : 0);
            result = 31 * result + (getterClass != null ? getterClass.hashCode() : 0);
            result = 31 * result + (classPrefixes != null ? classPrefixes.hashCode() : 0);
            result = 31 * result + maxDepth;
            return result;
        }
    }

    /**
     * Field Value holder.
     */
    final class FieldValue<T> implements ObjectField<T> {
        private Field field;
        private Object target;

        FieldValue(final Field field, final Object target) {
            this.field = field;
            this.target = target;
        }

        @Override
        public final Field getField() {
            return field;
        }

        @Override
        public final T getValue() {
            // Any failure reads as null, so callers cannot tell an unreadable field from one
            // holding null.
            try {
                return (T) this.field.get(target);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public final void setValue(T value) {
            // Failures are dropped silently; the field keeps its old value.
            try {
                this.field.set(target, value);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Create {@link ReflectiveFieldFinder} with empty {@code cache}.
     */
    public ReflectiveFieldFinder() {
        this.cache = new HashMap<CacheKey, FieldCollector>();
    }

    /**
     * Find a field in the given {@code obj} based on the criteria defined by
     * the {@code checker}.
     *
     * @param obj    The object to search in.
     * @param checker The object which contains the field criteria.
     * @param getter  The object which gets the fields.
     * @param classPrefixes The prefixes of class names to search in.
     * @param maxDepth The maximum-depth to perform the search.
     * @param followWeakRefs Whether to follow or ignore weak-references.
     * @return The first matching field, or {@code null} if none is found.
     */
    public final <T> ObjectField<T> findField(final Object obj, final ObjectFieldChecker checker, final FieldGetter getter, final List<String> classPrefixes, final int maxDepth, final boolean followWeakRefs) {

        // Throws NullPointerException for a null obj, checker or getter.
        final CacheKey key = new CacheKey(obj.getClass(), checker.getClass(), getter.getClass(), classPrefixes, maxDepth);

        final FieldCollector cached = cache.get(key);
        // A chain cached for this class may not fit this instance, so the end field is checked
        // again before it is returned.
        if (cached != null) {
            FieldValue<T> cachedField = findCachedField(obj, cached);
            if (cachedField != null && passesCheck(checker, cachedField)) {
                return cachedField;
            }
            //The cache didn't have it anymore.
            cache.remove(key);
        }

        final FieldCollector collector = new FieldCollector();
        final List<ObjectField> results = new ArrayList<ObjectField>();
        collectFields(obj, checker, getter, classPrefixes, maxDepth, 0, followWeakRefs, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()), collector, results, true);

        // Only successful searches are cached; a search that finds nothing is repeated in full on
        // every call.
        if (results.size() > 0) {
            cache.put(key, collector);
            return results.get(0);
        }

        return null;
    }

    /**
     * Follows a previously found chain of fields starting at {@code obj}.
     *
     * @param obj   The object instance to search in.
     * @param cache The cached fields to follow.
     * @return The field at the end of the chain, or {@code null} if following it failed.
     */
    @SuppressWarnings("unchecked")
    private <T> FieldValue<T> findCachedField(final Object obj, final FieldCollector cache) {
        try {
            Field lastField = null;
            Object current = obj;
            Object previous = null;

            for (Field field : cache.getFields()) {
                lastField = field;
                Object next;
                if (WeakReference.class.isAssignableFrom(field.getType())) {
                    next = ((WeakReference) field.get(current)).get();
                } else {
                    next = field.get(current);
                }
                previous = current;
                current = next;
            }
            // The target is the object that owns the last field, so the value is read live at use.
            return new FieldValue<T>(lastField, previous);
        } catch (Exception e) {
            LogUtils.LogError(decryptString((short) -119, (byte) -84, -73, 1303471511, -571406113).intern(),
                    decryptString((short) -87, (byte) -93, -73, 1303471497, -571406094).intern(), e);
            // Null makes findField drop the entry and search again.
            return null;
        }
    }

    /**
     * Common implementation for finding a field in the given {@code obj}.
     *
     * @param obj           The object to search in.
     * @param checker        The {@link ObjectFieldChecker} which contains the field criteria.
     * @param getter        The object which gets the fields.
     * @param classPrefixes The prefixes of class names to search in.
     * @param maxDepth      The maximum-depth to perform the search.
     * @param depth         The current depth of the search.
     * @param followWeakRefs Whether to follow or ignore weak-references.
     * @param visited       The objects that have been visited.
     * @param collector     Caching list to collect field data.
     * @param results       The results to be returned.
     * @param stopAtFirst   Whether to stop after the first result.
     */
    private void collectFields(final Object obj, final ObjectFieldChecker checker, final FieldGetter getter, final List<String> classPrefixes, final int maxDepth, final int depth, final boolean followWeakRefs, final Set<Object> visited, final FieldCollector collector, final List<ObjectField> results, final boolean stopAtFirst) {

        // Depth runs from 0 and grows by one, so a maxDepth of 0 searches nothing, and a negative
        // one is never reached, leaving the visited set as the only limit. Only the root may be an
        // Activity.
        if (depth == maxDepth || obj == null || visited.contains(obj) || (depth > 0 && obj instanceof Activity)) {
            return;
        }
        // The set compares by identity, so each object is entered once and objects equal by
        // equals are each searched.
        visited.add(obj);

        try {

            for (Field field : getter.get(obj)) {
                try {

                    field.setAccessible(true);

                    if (collector != null) {
                        // Added before descending and removed after, so when a match is found the
                        // list holds the path ending at the matching field.
                        collector.addField(field);
                    }

                    ObjectField fieldWrapper = newFieldValue(field, obj);

                    // A matching field is taken as is and its value is not searched further.
                    if (passesCheck(checker, fieldWrapper)) {
                        results.add(fieldWrapper);

                    } else if (field.get(obj) instanceof List) {
                        // Iterates over a toArray snapshot. Elements are not checked against
                        // classPrefixes; null elements stop at the next level.
                        for (Object element : ((List) field.get(obj)).toArray()) {
                            collectFields(element, checker, getter, classPrefixes, maxDepth, depth + 1, followWeakRefs, visited, collector, results, stopAtFirst);
                        }

                    } else if (field.get(obj) instanceof WeakReference && ((WeakReference) field.get(obj)).get() != null && followWeakRefs && matchesPackageFilter(((WeakReference) field.get(obj)).get(), classPrefixes)) {
                        collectFields(((WeakReference) field.get(obj)).get(), checker, getter, classPrefixes, maxDepth, depth + 1, followWeakRefs, visited, collector, results, stopAtFirst);

                    } else if (matchesPackageFilter(field.get(obj), classPrefixes)) {
                        collectFields(field.get(obj), checker, getter, classPrefixes, maxDepth, depth + 1, followWeakRefs, visited, collector, results, stopAtFirst);
                    }

                    // Returning here skips removeField, which leaves the matched chain in the
                    // collector for findField to cache.
                    if (stopAtFirst && results.size() > 0) {
                        return;
                    }

                    if (collector != null) {
                        collector.removeField(field);
                    }

                } catch (IllegalAccessException e) {
                    LogUtils.LogError(decryptString((short) -119, (byte) -84, -73, 1303471511, -571406113).intern(),
                            decryptString((short) -22, (byte) 46, -73, 1303471497, -571406059).intern() + e.getLocalizedMessage());
                }
            }
        } catch (Throwable t) {
            // Anything other than IllegalAccessException, such as a getter failure or a null
            // classPrefixes, ends the search of this object's remaining fields.
            LogUtils.LogError(decryptString((short) -119, (byte) -84, -73, 1303471511, -571406113).intern(),
                    decryptString((short) 51, (byte) 43, -73, 1303471497, -571406052).intern(), t);
        }
    }

    /**
     * Checks an {@link ObjectField} using a {@code checker}.
     *
     * @param checker The {@link ObjectFieldChecker} to use in the check.
     * @param field   The object field to pass the check.
     * @return {@code true} if the check succeeds. Otherwise, {@code false}.
     */
    private static boolean passesCheck(final ObjectFieldChecker checker, final ObjectField field) {
        try {
            // A checker that throws counts as no match rather than ending the search.
            return checker.check(field);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks whether the given {@code obj} matches the class prefixes.
     *
     * @param obj           The object to check.
     * @param classPrefixes The prefixes to check.
     * @return {@code true} if the object matches the prefixes. Otherwise, {@code false}.
     */
    private static boolean matchesPackageFilter(final Object obj, final List<String> classPrefixes) {

        if (obj == null) {
            return false;
        }

        // An empty list lets every non-null object through, including WeakReference objects that
        // were not followed above.
        if (classPrefixes.isEmpty()) {
            return true;
        }

        for (String prefix : classPrefixes) {
            if (prefix.equals("")) {
                // An empty prefix matches classes of the default package.
                if (obj.getClass().getPackage() == null) {
                    return true;
                }
                if (obj.getClass().getPackage().getName().equals("")) {
                    return true;
                }
            } else if (obj.getClass().getName().startsWith(prefix)) {
                return true;
            }
        }

        // Unless this class's name starts with the encoded prefix, objects of its own package match too.
        if (!ReflectiveFieldFinder.class.getName().startsWith(decryptString((short) 43, (byte) 60, -73, 1303471527, -571406027).intern())) {
            if (ReflectiveFieldFinder.class.getPackage() == null && obj.getClass().getPackage() == null) {
                return true;
            }
            return (ReflectiveFieldFinder.class.getPackage() != null) && (ReflectiveFieldFinder.class.getPackage().equals(obj.getClass().getPackage()));
        }

        return false;
    }

    /**
     * Easy memory allocation.
     *
     * @param field  The associated field.
     * @param target The target object.
     * @param <T>    The field value-type.
     * @return A new {@link FieldValue} value wrapper.
     */
    public final <T> ObjectField<T> newFieldValue(final Field field, final Object target) {
        return new FieldValue<T>(field, target);
    }

    /**
     * Provides a list of all the found {@link String} values in the
     * {@code object} given the depth and prefixes.
     *
     * @param object        The object to gather the values of.
     * @param classPrefixes The prefixes to match where to look for the values.
     * @param maxDepth      The maximum depth to search to.
     * @return The list of string values found in the fields of the objects.
     */
    public final List<String> collectStringValues(final Object object, final List<String> classPrefixes, final int maxDepth) {
        // No collector and stopAtFirst false, so every matching field at any depth is gathered.
        final StringFieldChecker checker = new StringFieldChecker(this);
        final FieldLister getter = new FieldLister(this);
        final List<ObjectField> fields = new ArrayList<ObjectField>();
        collectFields(object, checker, getter, classPrefixes, maxDepth, 0, true, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()), null, fields, false);
        final List<String> results = new ArrayList<String>();
        for (ObjectField field : fields) {
            // Values are read again here, so they may differ from what the checker saw. Anything
            // that is neither a List nor a String fails the cast, and a null value is added as
            // null.
            if ((field.getValue() instanceof List)) {
                for (String string : (List<String>) field.getValue()) {
                    results.add(string);
                }
            } else {
                results.add((String) field.getValue());
            }
        }

        return results;
    }

    /*
     * Decoding of the encoded strings of this class.
     */

    private static byte[] encodedBytes = {-53, 24, 36, -47, 32, 6, -11, 52, -55, -50, 27, 54, -6, -22, -48, -54, -55, 35, -57, -37, -82, 7, -87, 74, 103, -76, -75, 6, 60, 118, -78, -5, -74, -41, -56, 9, -76, -81, 2, 7, -29, 113, -79, -3, -83, -6, 3, -76, 59, 100, -9, -75, -6, -27, -65, -34, -4, 67, -23, 68, 25, -47, -96, -7, -92, -43, -58, 7, -94, -99, -16, 5, -47, 95, -97, -5, -85, -8, -15, -94, 57, 82, -11, -93, -8, -45, -62, -98, -104, -105, 17, -107, 78, -46, -105, 5};
    private static short[] encodedShorts;
    private static int xorKey = -1303471428;
    private static int shiftKey = 72;
    private static int seedKey = 571406113;

    private static String decryptString(short key, byte salt, int length, int shift, int startPos) {
        StringBuilder sb = new StringBuilder();

        // Callers pass the length less shiftKey, so the real length is the sum.
        length = length + shiftKey;

        // A length of -1 means the real length is stored in the table.
        boolean isLengthEncoded = (length == -1);

        if (isLengthEncoded) {

            int secondaryEncryptionVal;
            if (encodedBytes != null) {
                // The stored length sits at seedKey + startPos, just before the characters.
                secondaryEncryptionVal = (byte) (encodedBytes[seedKey + startPos] + shiftKey);
            } else {
                secondaryEncryptionVal = (short) (encodedShorts[seedKey + startPos] + shiftKey);
            }

            length = secondaryEncryptionVal;
        }

        // A length of zero or less gives an empty string.
        if (length > 0) {
            int deobfuscatedSize = startPos + length - 2 + seedKey + (isLengthEncoded ? 1 : 0);

            // The first character comes from the shift argument alone and reads nothing from the
            // table.
            char temp = (char) (shift + xorKey);

            sb.append(temp);
            for (int index = 1; index < length; index++) {
                int currVal;

                // The byte table takes priority; the short table is read only when the byte table
                // is null.
                if (encodedBytes != null) {
                    currVal = (byte) (encodedBytes[deobfuscatedSize] + key);
                } else {
                    currVal = (short) (encodedShorts[deobfuscatedSize] + key);
                }
                // Characters are read backwards through the table.
                deobfuscatedSize = deobfuscatedSize - 1;

                int xorVal = currVal ^ salt;

                // Each character is the previous one plus the decoded delta, so one wrong table
                // entry changes every character after it.
                temp = (char) (temp + xorVal);

                sb.append(temp);
            }
        }

        return sb.toString();
    }
}
