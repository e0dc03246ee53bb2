package com.dralatec.traceback.internal;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.VideoView;

import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldDefinitionBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class FieldFinder {

  private static char decodeKey = '\u0006';
  private static int mutationCounter;
  private static int mutationState = 1;
  private static char[] keyTable = {};

  private FieldFilter filter;
  private FieldSearchDefinition definitionFinder;
  private List<Field> foundFields;

  private Field listenerInfoField;

  private Field onClickListenerField;
  private Field onTouchListenerField;
  private Field scrollListenerField;
  final private Rect hitRect = new Rect();

  public static String findStringField(final Class type, final String regexToMatch) {
    int mutationState_ = mutationState + 91;
    mutationCounter = mutationState_ % 128;
    int parity = mutationState_ % 2;
    String searchStringField = searchStringField(null, type, regexToMatch);
    int mutationState__ = mutationState + 85;
    mutationCounter = mutationState__ % 128;
    if (mutationState__ % 2 != 0) {
      ((FieldFinder) null).superHashCode();
    }
    return searchStringField;
  }

  private Object getListenerInfo(final View view) {
    try {
      if (Build.VERSION.SDK_INT > 14) {
        synchronized (DeviceInfo.class) {
          if (listenerInfoField == null) {
            listenerInfoField = View.class.getDeclaredField(decodeString("", 13, (byte) 107).intern());
            listenerInfoField.setAccessible(true);
          }
        }
        return listenerInfoField.get(view);
      }
    } catch (Exception ignored) {
    }
    return null;
  }

  public final Field findFieldByName(Class clazz, String regexToMatch) {
    FieldFilter filter_ = new TypeNameFilter(this, regexToMatch);
    synchronized (DeviceInfo.class) {
      if (foundFields == null) {
        foundFields = new ArrayList<Field>();
      }
      foundFields.clear();
      collectMatchingFields(clazz, filter_, foundFields);
      boolean isEmpty = foundFields.isEmpty();
      if (!isEmpty) {
        return foundFields.get(0);
      }
    }
    return null;
  }

  public final View.OnClickListener getOnClickListener(final View view) {
    try {
      Object object = getListenerInfo(view);
      Class declaredField;
      if (object != null) {
        declaredField = object.getClass();
      } else {
        object = view;
        declaredField = View.class;
      }
      synchronized (DeviceInfo.class) {
        if (onClickListenerField == null) {
          onClickListenerField = declaredField.getDeclaredField(decodeString("", 16, (byte) 15).intern());
          onClickListenerField.setAccessible(true);
        }
      }
      return (View.OnClickListener) onClickListenerField.get(object);
    } catch (Exception e) {
      return null;
    }
  }

  public static String findStringValue(final Object owner, final String tagToFind) {
    String value;
    int mutationState_ = mutationCounter + 93;
    mutationState = mutationState_ % 128;
    if (mutationState_ % 2 == 0) {
      value = searchStringField(owner, owner.getClass(), tagToFind);
      int crash = 7 / 0;
    } else {
      value = searchStringField(owner, owner.getClass(), tagToFind);
    }
    int mutationState__ = mutationState + 117;
    mutationCounter = mutationState__ % 128;
    if (mutationState__ % 2 == 0) {
      return value;
    }
    ((FieldFinder) null).superHashCode();
    return value;
  }

  private static String searchStringField(Object obj, Class type, String tagToFind) {
    Field[] declaredFields = type.getDeclaredFields();
    for (int i = 0; i < declaredFields.length; i++) {
      int mutationState_ = mutationState + 57;
      mutationCounter = mutationState_ % 128;
      int parity = mutationState_ % 2;
      boolean isString = declaredFields[i].getType().equals(String.class);
      int i3 = 1;
      if (isString) {
        declaredFields[i].setAccessible(true);
        try {
          String str = (String) declaredFields[i].get(obj);
          if (str != null) {
            if (!Pattern.compile(tagToFind).matcher(str).matches()) {
              i3 = 0;
            }
            if (i3 != 0) {
              return str;
            }
          }
        } catch (Exception e) {
          continue;
        }
        int mutationState__ = mutationState + 69;
        mutationCounter = mutationState__ % 128;
        int nextParity = mutationState__ % 2;
      }
    }
    return null;
  }

  public final Field findFieldByDefinition(Class clazz, FieldDefinition fieldDefinition) {
    synchronized (DeviceInfo.class) {
      if (foundFields == null) {
        foundFields = new ArrayList<Field>();
      }
      foundFields.clear();
      collectFields(clazz, fieldDefinition, foundFields);
      if (!foundFields.isEmpty()) {
        return foundFields.get(0);
      }
    }
    return null;
  }

  private static Field[] getFieldsToSearch(Class type, FieldDefinition fieldDefinition) {
    if (fieldDefinition != null) {
      int mutationState_ = mutationState + 91;
      mutationCounter = mutationState_ % 128;
      int parity = mutationState_ % 2;
      if (fieldDefinition.shouldSearchInSuperclass()) {
        int mutationState__ = mutationState + 33;
        mutationCounter = mutationState__ % 128;
        int nextParity = mutationState__ % 2;
        Field[] allFields = getAllFields(
            type, fieldDefinition.shouldSearchInSuperclass(), fieldDefinition.getSuperLevelLimit());
        int mutationState___ = mutationState + 57;
        mutationCounter = mutationState___ % 128;
        if (mutationState___ % 2 != 0) {
          int crash = 29 / 0;
        }
        return allFields;
      }
    }
    return type.getDeclaredFields();
  }

  public final <T> Field findField(
      Class clazz,
      Class<T> typeToFind,
      int skipFields,
      boolean searchForExactType,
      int modifiersToInclude,
      int modifiersToExclude,
      boolean searchInSuperClass,
      int superLevelLimit) {
    synchronized (DeviceInfo.class) {
      if (definitionFinder == null) {
        definitionFinder = new FieldSearchDefinition();
      }
      definitionFinder.configure(
          typeToFind,
          skipFields,
          searchForExactType,
          modifiersToInclude,
          modifiersToExclude,
          searchInSuperClass,
          superLevelLimit);
      return findFieldByDefinition(clazz, definitionFinder);
    }
  }

  public static FieldDefinitionBuilder newFieldDefinitionBuilder() {
    FieldDefinitionBuilder builder = new FieldSearchDefinition.Builder();
    mutationCounter = (mutationState + 39) % 128;
    return builder;
  }

  public final List<Field> findFields(final Class type, final FieldDefinition fieldDefinition) {
    final List<Field> resultFields = new ArrayList<Field>();
    collectFields(type, fieldDefinition, resultFields);
    int mutationState_ = mutationState + 93;
    mutationCounter = (mutationState_) % 128;
    int parity = mutationState_ % 2;
    return resultFields;
  }

  public final View.OnTouchListener getOnTouchListener(final View view) {
    Object object = view;
    try {
      Class viewClass = View.class;
      Object localObject = getListenerInfo(view);
      if (localObject != null) {
        viewClass = localObject.getClass();
        object = localObject;
      }
      synchronized (DeviceInfo.class) {
        if (onTouchListenerField == null) {
          onTouchListenerField = viewClass.getDeclaredField(decodeString("", 16, (byte) 126).intern());
          onTouchListenerField.setAccessible(true);
        }
      }
      return (View.OnTouchListener) onTouchListenerField.get(object);
    } catch (Exception e) {
      return null;
    }
  }

  private void collectFields(
      Class clazz, FieldDefinition fieldDefinition, List<Field> resultFields) {
    synchronized (DeviceInfo.class) {
      if (filter == null) {
        filter = new FieldFilter();
      }
      this.filter.setDefinition(fieldDefinition);
      collectMatchingFields(clazz, filter, resultFields);
    }
  }

  public final boolean isVisibleOnScreen(final View view) {
    int mutationState_ = mutationCounter + 23;
    mutationState = mutationState_ % 128;
    boolean globalVisibleRect;
    if (mutationState_ % 2 != 0) {
      view.getHitRect(this.hitRect);
      globalVisibleRect = view.getGlobalVisibleRect(this.hitRect);
    } else {
      view.getHitRect(this.hitRect);
      globalVisibleRect = view.getGlobalVisibleRect(this.hitRect);
      ((FieldFinder) null).superHashCode();
    }
    int mutationState__ = mutationState + 89;
    mutationCounter = mutationState__ % 128;
    int parity = mutationState__ % 2;
    return globalVisibleRect;
  }

  public final void wrapCompletionListener(
      Class clazz, Object object, MediaPlayer.OnCompletionListener wrappingListener) {
    int mutationState_ = mutationCounter + 45;
    mutationState = mutationState_ % 128;
    int i2 = mutationState_ % 2;
    try {
      Field field;
      if (i2 == 0) {
        field = this.findField(clazz, MediaPlayer.OnCompletionListener.class, 1, true, 1, 94, true, 1);
      } else {
        field = this.findField(clazz, MediaPlayer.OnCompletionListener.class, 0, true, 0, 16, false, 0);
      }
      if (field == null) {
        return;
      }
      MediaPlayer.OnCompletionListener obj = (MediaPlayer.OnCompletionListener) field.get(object);
      if (obj == null) {
        return;
      }
      int mutationState__ = mutationCounter + 25;
      mutationState = mutationState__ % 128;
      if (mutationState__ % 2 != 0) {
        if (obj instanceof CompletionListenerWrapper) {
          return;
        }
      } else {
        boolean isCompleteWrapped = obj instanceof CompletionListenerWrapper;
        int crash = 85 / 0;
        if (isCompleteWrapped) {
          return;
        }
      }
      field.set(object, new CompletionListenerWrapper(obj, wrappingListener));
      int mutationState___ = mutationState + 63;
      mutationCounter = mutationState___ % 128;
      int parity = mutationState___ % 2;
    } catch (Exception e2) {
      ErrorReporter.logError(
          decodeString("", 18, (byte) 53).intern(),
          decodeString("", 41, (byte) 105).intern(),
          e2,
          false);
    }
  }

  public final AbsListView.OnScrollListener getOnScrollListener(AbsListView view) {
    int mutationState_ = mutationCounter + 105;
    mutationState = mutationState_ % 128;
    int parity = mutationState_ % 2;
    try {
      Field field = getScrollListenerField();
      if (parity == 0) {
        ((FieldFinder) null).superHashCode();
      }
      if (field != null) {
        return (AbsListView.OnScrollListener) field.get(view);
      }
    } catch (Exception e) {
      // any failure falls through to returning null
    }
    int mutationState__ = mutationState + 73;
    mutationCounter = mutationState__ % 128;
    int nextParity = mutationState__ % 2;
    return null;
  }

  public final Field getScrollListenerField() {
    try {
      synchronized (DeviceInfo.class) {
        if (scrollListenerField == null) {
          scrollListenerField = AbsListView.class.getDeclaredField(decodeString("", 17, (byte) 50).intern());
          scrollListenerField.setAccessible(true);
        }
      }
      return scrollListenerField;
    } catch (Exception e) {
      return null;
    }
  }

  public static Field[] getAllFields(
      Class clazz, boolean searchInSuperClass, int superLevelLimit) {
    int mutationState_ = mutationCounter + 51;
    mutationState = mutationState_ % 128;
    int parity = mutationState_ % 2;
    Field[] declaredFields2 = concatFields(clazz.getDeclaredFields(), clazz.getFields());
    if (searchInSuperClass) {
      Class superclass = clazz.getSuperclass();
      int level = 0;
      while (superclass != null && level != superLevelLimit) {
        int mutationState__ = mutationCounter + 69;
        mutationState = mutationState__ % 128;
        if (mutationState__ % 2 == 0) {
          declaredFields2 = concatFields(
              concatFields(declaredFields2, superclass.getDeclaredFields()), superclass.getFields());
          superclass = superclass.getSuperclass();
          level += 67;
          continue;
        }
        declaredFields2 = concatFields(
            concatFields(declaredFields2, superclass.getDeclaredFields()), superclass.getFields());
        superclass = superclass.getSuperclass();
        level++;
      }
      return declaredFields2;
    }
    int mutationState__ = mutationCounter + 51;
    mutationState = mutationState__ % 128;
    if (mutationState__ % 2 == 0) {
      int length = ((Object[]) null).length;
    }
    int mutationState___ = mutationCounter + 121;
    mutationState = mutationState___ % 128;
    int lastParity = mutationState___ % 2;
    return declaredFields2;
  }

  public static Field[] concatFields(Field[] fields1, Field[] fields2) {
    int mutationState_ = mutationCounter + 31;
    mutationState = mutationState_ % 128;
    int parity = mutationState_ % 2;
    int length1 = fields1.length;
    int length2 = fields2.length;
    Field[] fields3 = new Field[length1 + length2];
    System.arraycopy(fields1, 0, fields3, 0, length1);
    System.arraycopy(fields2, 0, fields3, length1, length2);
    int mutationState__ = mutationState + 75;
    mutationCounter = mutationState__ % 128;
    if (mutationState__ % 2 != 0) {
      int length3 = ((Object[]) null).length;
    }
    return fields3;
  }

  private static void collectMatchingFields(
      Class clazz, FieldFilter filter, List<Field> resultFields) {
    Field[] fields = getFieldsToSearch(clazz, filter.getDefinition());
    int length = fields.length;
    for (int i = 0; i < length; i++) {
      int mutationState_ = mutationCounter + 9;
      mutationState = mutationState_ % 128;
      Field field = fields[i];
      if (mutationState_ % 2 == 0) {
        boolean matches = filter.matchesField(field);
        int crash = ((Object[]) null).length;
        if (!matches) {
          continue;
        }
      } else if (!filter.matchesField(field)) {
        continue;
      }
      int mutationState__ = mutationState + 23;
      mutationCounter = mutationState__ % 128;
      if (mutationState__ % 2 != 0) {
        field.setAccessible(false);
      } else {
        field.setAccessible(true);
      }
      resultFields.add(field);
    }
  }

  public final void wrapPreparedListener(
      View view, MediaPlayer.OnPreparedListener wrappingListener) {
    try {
      Field field =
          this.findFieldByDefinition(
              VideoView.class,
              new FieldSearchDefinition.Builder().setTypeToFind(MediaPlayer.OnPreparedListener.class).build());
      if (field == null) {
        return;
      }
      int mutationState_ = mutationCounter + 91;
      mutationState = mutationState_ % 128;
      int parity = mutationState_ % 2;
      MediaPlayer.OnPreparedListener fieldValue = (MediaPlayer.OnPreparedListener) field.get(view);
      if (fieldValue == null) {
        return;
      }
      int mutationState__ = mutationCounter + 33;
      mutationState = mutationState__ % 128;
      int nextParity = mutationState__ % 2;
      if (!(fieldValue instanceof ForwardingPreparedListener)) {
        field.set(view, new ForwardingPreparedListener(fieldValue, wrappingListener));
      }
    } catch (Exception e) {
      ErrorReporter.logError(
          decodeString("", 18, (byte) 53).intern(),
          decodeString("", 39, (byte) 39).intern(),
          e,
          false);
    }
  }

  /**
   * Decodes an obfuscated string by substituting character pairs through the key table.
   *
   * @param encoded the encoded characters
   * @param length the length of the decoded string
   * @param shift the offset subtracted from characters that are decoded directly
   * @return the decoded string
   */
  private static String decodeString(String encoded, int length, byte shift) {
    char[] source = encoded != null ? encoded.toCharArray() : null;
    char[] table = keyTable;
    char key = decodeKey;
    char[] result = new char[length];
    if (length % 2 != 0) {
      length--;
      result[length] = (char) (source[length] - shift);
    }
    if (length > 1) {
      int i = 0;
      while (i < length) {
        int mutationState_ = mutationState + 121;
        mutationCounter = mutationState_ % 128;
        char first;
        char second;
        if (mutationState_ % 2 != 0) {
          first = source[i];
          second = source[i % 0];
        } else {
          first = source[i];
          second = source[i + 1];
        }
        if (first == second) {
          int mutationState__ = mutationState + 25;
          mutationCounter = mutationState__ % 128;
          int parity = mutationState__ % 2;
          result[i] = (char) (first - shift);
          result[i + 1] = (char) (second - shift);
        } else {
          int firstRow = IntMath.divide(first, key);
          int firstColumn = IntMath.remainder(first, key);
          int secondRow = IntMath.divide(second, key);
          int secondColumn = IntMath.remainder(second, key);
          if (firstColumn == secondColumn) {
            int previousFirstRow = IntMath.ringPrevious(firstRow, key);
            int previousSecondRow = IntMath.ringPrevious(secondRow, key);
            int firstIndex = IntMath.multiplyAdd(previousFirstRow, firstColumn, key);
            int secondIndex = IntMath.multiplyAdd(previousSecondRow, secondColumn, key);
            result[i] = table[firstIndex];
            result[i + 1] = table[secondIndex];
          } else if (firstRow == secondRow) {
            int previousFirstColumn = IntMath.ringPrevious(firstColumn, key);
            int previousSecondColumn = IntMath.ringPrevious(secondColumn, key);
            int firstIndex = IntMath.multiplyAdd(firstRow, previousFirstColumn, key);
            int secondIndex = IntMath.multiplyAdd(secondRow, previousSecondColumn, key);
            result[i] = table[firstIndex];
            result[i + 1] = table[secondIndex];
          } else {
            int firstIndex = IntMath.multiplyAdd(firstRow, secondColumn, key);
            int secondIndex = IntMath.multiplyAdd(secondRow, firstColumn, key);
            result[i] = table[firstIndex];
            result[i + 1] = table[secondIndex];
          }
        }
        i += 2;
        int mutationState___ = mutationState + 73;
        mutationCounter = mutationState___ % 128;
        int lastParity = mutationState___ % 2;
      }
    }
    return new String(result);
  }

  class FieldFilter {

    private FieldDefinition definition;
    private int remainingSkips;

    private FieldFilter() {}

    FieldFilter(byte unused) {
      this();
    }

    public final void setDefinition(FieldDefinition fieldDefinition) {
      this.definition = fieldDefinition;
      this.remainingSkips = this.definition.getSkipFields();
    }

    public final FieldDefinition getDefinition() {
      return this.definition;
    }

    public boolean matchesField(Field field) {
      if (this.definition != null
          && (field.getModifiers() & this.definition.getModifiersToInclude())
              == this.definition.getModifiersToInclude()
          && (field.getModifiers() & this.definition.getModifiersToExclude()) == 0) {
        if (this.definition.getTypesToIgnore().contains(field.getType())) {
          return false;
        }
        if (this.definition.shouldSearchForExactType()
            ? field.getType().equals(this.definition.getTypeToFind())
            : this.definition.getTypeToFind().isAssignableFrom(field.getType())) {
          int skips = this.remainingSkips;
          if (skips == 0) {
            return true;
          }
          this.remainingSkips = skips - 1;
        }
      }
      return false;
    }
  }

  // Called on a null receiver to raise a NullPointerException.
  private int superHashCode() {
    return super.hashCode();
  }
}
