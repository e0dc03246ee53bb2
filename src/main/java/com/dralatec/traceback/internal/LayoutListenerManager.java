package com.dralatec.traceback.internal;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatec.traceback.LogUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class LayoutListenerManager
{
  private static LayoutListenerManager instance;
  private static char decodeKey = '\u0006';
  static int opCounter;
  static int sequence = 1;
  private static char[] table = {};
  private ViewEventListener listener;
  private boolean debugLogging;
  private Set<AsyncStorage.VoidCallback> callbacks = new HashSet<>();
  Map<RelativeLayout, Object> layoutViews = new WeakHashMap<>();
  private LayoutSnapshot snapshot = new LayoutSnapshot(-1, -1, -1L, -1L);
  
  private LayoutListenerManager() {}
  
  static void notifySnapshotChanged(LayoutListenerManager manager, LayoutSnapshot info)
  {
    int i = sequence + 89;
    opCounter = i % 128;
    int i1 = i % 2;
    manager.onSnapshotChanged(info);
    int i2 = sequence + 69;
    opCounter = i2 % 128;
    if ((i2 % 2 != 0 ? 13 : 97) != 97) {
      try {
        ((LayoutListenerManager) null).superHashCode();
        return;
      } catch (Throwable e) {
        throw e;
      }
    }
  }
  
  static void updateSnapshot(LayoutListenerManager manager, LayoutSnapshot info)
  {
    int i = opCounter + 103;
    sequence = i % 128;
    int i1 = i % 2;
    manager.setSnapshot(info);
    int i2 = sequence + 63;
    opCounter = i2 % 128;
    if ((i2 % 2 != 0 ? 81 : 4) != 4) {
      try {
        int i3 = 95 / 0;
        return;
      } catch (Throwable e) {
        throw e;
      }
    }
  }
  
  public final synchronized LayoutSnapshot getSnapshot()
  {
    int i = opCounter + 37;
    sequence = i % 128;
    LayoutSnapshot result;
    if ((i % 2 == 0 ? 0 : 1) != 0) {
      result = this.snapshot;
    } else {
      result = this.snapshot;
      try {
        int i2 = 45 / 0;
      } catch (Throwable e) {
        throw e;
      }
    }
    return result;
  }
  
  public static synchronized LayoutListenerManager getInstance()
  {
    int i = sequence + 61;
    opCounter = i % 128;
    int i1 = i % 2;
    if (LayoutListenerManager.instance == null) {
      LayoutListenerManager.instance = new LayoutListenerManager();
    }
    LayoutListenerManager result = LayoutListenerManager.instance;
    int i2 = sequence + 33;
    opCounter = i2 % 128;
    int i3 = i2 % 2;
    return result;
  }
  
  public final synchronized void startListening()
  {
    int i = sequence + 121;
    opCounter = i % 128;
    if ((i % 2 != 0 ? 22 : 34) != 22) {
      if (this.listener != null) {
        return;
      }
    } else {
      ViewEventListener current = this.listener;
      try {
        ((LayoutListenerManager) null).superHashCode();
      } catch (Throwable e) {
        throw e;
      }
      if (current != null) {
        return;
      }
    }
    this.listener = new LayoutScanner(this);
    Dispatcher.getInstance().addListener(this.listener);
    int i1 = opCounter + 47;
    sequence = i1 % 128;
    if (i1 % 2 == 0) {}
  }
  
  final synchronized void setSnapshot(LayoutSnapshot info)
  {
    int i = opCounter + 97;
    sequence = i % 128;
    if ((i % 2 == 0 ? 1 : 0) != 0) {
      this.snapshot = info;
      try {
        int length = ((Object[]) null).length;
      } catch (Throwable e) {
        throw e;
      }
    } else {
      this.snapshot = info;
    }
  }
  
  public final void setDebugLogging(boolean enabled)
  {
    int i = sequence + 59;
    opCounter = i % 128;
    if ((i % 2 != 0 ? 27 : 92) != 92) {
      this.debugLogging = enabled;
      try {
        int j = 15 / 0;
      } catch (Throwable e) {
        throw e;
      }
    } else {
      this.debugLogging = enabled;
    }
    int k = sequence + 39;
    opCounter = k % 128;
    int m = k % 2;
  }
  
  private synchronized void onSnapshotChanged(LayoutSnapshot info)
  {
    if (this.debugLogging)
    {
      LogUtils.LogDebug(decodeString("", 
        33, (byte)109).intern(), 
        decodeString("", 
        19, (byte)115).intern() + info.getWidth() + decodeString("", 2, (byte)33).intern() + info.getHeight()
        + decodeString("", 1, (byte)117).intern());
      int i = opCounter + 7;
      sequence = i % 128;
      if (i % 2 == 0) {}
    }
    Iterator<AsyncStorage.VoidCallback> iterator = this.callbacks.iterator();
    while ((iterator.hasNext() ? 0 : 1) != 1) {
      int i = opCounter + 1;
      sequence = i % 128;
      if ((i % 2 == 0 ? 36 : 30) != 30) {
        iterator.next();
        try {
          int length = ((Object[]) null).length;
          continue;
        } catch (Throwable e) {
          throw e;
        }
      }
      iterator.next();
    }
  }
  
  // True only when the group has children and none of them is a TextView; errors are logged and yield false.
  private static boolean hasOnlyNonTextChildren(ViewGroup group)
  {
    int i = sequence + 41;
    opCounter = i % 128;
    int i1 = i % 2;
    failed: {
      Throwable error;
      notEmpty: {
        empty: {
          int childCount;
          try {
            if ((i1 != 0 ? 80 : 98) == 98) {
              if (group.getChildCount() == 0) {
                break empty;
              }
              break notEmpty;
            }
            childCount = group.getChildCount();
          } catch (Throwable e1) {
            error = e1;
            break failed;
          }
          try {
            try {
              int i2 = 18 / 0;
            } catch (Throwable e1) {
              error = e1;
              break failed;
            }
          } catch (Throwable e1) {
            throw e1;
          }
          try {
            if (childCount != 0) {
              break notEmpty;
            }
          } catch (Throwable e1) {
            error = e1;
            break failed;
          }
        }
        try {
          return false;
        } catch (Throwable e1) {
          error = e1;
          break failed;
        }
      }
      int n;
      try {
        n = 0;
      } catch (Throwable e1) {
        error = e1;
        break failed;
      }
      while (true) {
        try {
          if (n >= group.getChildCount()) {
            return true;
          }
        } catch (Throwable e1) {
          error = e1;
          break;
        }
        int i3 = sequence + 105;
        opCounter = i3 % 128;
        int i4 = i3 % 2;
        try {
          if ((!(group.getChildAt(n) instanceof TextView) ? 37 : 75) != 37) {
            n++;
            continue;
          }
          return false;
        } catch (Throwable e1) {
          error = e1;
          break;
        }
      }
    }
    LogUtils.LogError(decodeString("", 
      33, (byte)109).intern(), 
      decodeString("", 
      51, (byte)13).intern());
    return false;
  }
  
  static ViewGroup childOfRoot(ViewGroup root, ViewGroup start)
  {
    int i = 0;
    if ((start == null ? 0 : 1) != 0) {
      int i1 = sequence + 65;
      opCounter = i1 % 128;
      int i2 = i1 % 2;
      ViewGroup previous = start;
      while (true) {
        if ((start != null ? 0 : 1) != 1) {
          int i3 = sequence + 81;
          opCounter = i3 % 128;
          int i4 = i3 % 2;
          ViewParent parent = start.getParent();
          if (parent == root) {
            int i5 = opCounter + 81;
            sequence = i5 % 128;
            if (i5 % 2 == 0) {
              int i6;
              try {
                ((LayoutListenerManager) null).superHashCode();
                i6 = previous == start ? 1 : i;
              } catch (Throwable e) {
                throw e;
              }
              if (i6 == 1) {
                return start;
              }
            } else if (previous == start) {
              return start;
            }
            return previous;
          }
          if (parent instanceof ViewGroup) {
            ViewGroup parentGroup = (ViewGroup) parent;
            previous = start;
            start = parentGroup;
            continue;
          }
        }
        return start;
      }
    }
    return root;
  }
  
  static View.OnLayoutChangeListener newLayoutListener(LayoutListenerManager manager, ViewGroup group)
  {
    LayoutChangeListener changeListener = new LayoutChangeListener(manager, group);
    int i = opCounter + 43;
    sequence = i % 128;
    int i1 = i % 2;
    return changeListener;
  }
  
  static void attachOverlay(LayoutListenerManager manager, ViewGroup group, View.OnLayoutChangeListener changeListener)
  {
    if (group != null && group.findViewById(160766228) == null && !hasOnlyNonTextChildren(group)) {
      OverlayLayout overlay = new OverlayLayout(manager, group.getContext());
      synchronized (manager) {
        manager.layoutViews.put(overlay, new Object());
      }
      overlay.setId(160766228);
      Runnable runnable = new AddViewTask(manager, group, overlay, changeListener);
      try {
        runnable.run();
        return;
      } catch (Exception e) {
        // Retry the attachment on the main thread.
        new Handler(Looper.getMainLooper()).post(new MainThreadRunnable(manager, runnable));
        return;
      }
    }
  }
  
  // Decodes an encoded string constant pairwise through the lookup table.
  private static String decodeString(String source, int length, byte shift)
  {
    Object chars = source;
    if (source != null) {
      chars = source.toCharArray();
      int i1 = sequence + 95;
      opCounter = i1 % 128;
      int i2 = i1 % 2;
    }
    char[] input = (char[]) chars;
    char[] alphabet = LayoutListenerManager.table;
    char keyChar = LayoutListenerManager.decodeKey;
    char[] output = new char[length];
    if (length % 2 != 0) {
      int i1 = sequence + 123;
      opCounter = i1 % 128;
      int i2 = i1 % 2;
      length--;
      output[length] = (char) (input[length] - shift);
    }
    if (length > 1) {
      int i1 = sequence + 43;
      opCounter = i1 % 128;
      int n;
      if ((i1 % 2 != 0 ? 0 : 1) != 1) {
        n = 1;
      } else {
        n = 0;
      }
      for (; (n < length ? 22 : 60) != 60; n += 2) {
        char first = input[n];
        int next = n + 1;
        char second = input[next];
        if ((first == second ? 0 : 1) != 0) {
          int row1 = IntMath.divide(first, keyChar);
          int col1 = IntMath.remainder(first, keyChar);
          int row2 = IntMath.divide(second, keyChar);
          int col2 = IntMath.remainder(second, keyChar);
          if (col1 == col2) {
            int prevRow1 = IntMath.ringPrevious(row1, keyChar);
            int prevRow2 = IntMath.ringPrevious(row2, keyChar);
            int index1 = IntMath.multiplyAdd(prevRow1, col1, keyChar);
            int index2 = IntMath.multiplyAdd(prevRow2, col2, keyChar);
            output[n] = alphabet[index1];
            output[next] = alphabet[index2];
          } else if ((row1 == row2 ? 85 : 64) != 64) {
            int i4 = opCounter + 25;
            sequence = i4 % 128;
            int i5 = i4 % 2;
            int prevCol1 = IntMath.ringPrevious(col1, keyChar);
            int prevCol2 = IntMath.ringPrevious(col2, keyChar);
            int index1 = IntMath.multiplyAdd(row1, prevCol1, keyChar);
            int index2 = IntMath.multiplyAdd(row2, prevCol2, keyChar);
            output[n] = alphabet[index1];
            output[next] = alphabet[index2];
          } else {
            int index1 = IntMath.multiplyAdd(row1, col2, keyChar);
            int index2 = IntMath.multiplyAdd(row2, col1, keyChar);
            output[n] = alphabet[index1];
            output[next] = alphabet[index2];
          }
        } else {
          output[n] = (char) (first - shift);
          output[next] = (char) (second - shift);
          int i4 = sequence + 27;
          opCounter = i4 % 128;
          int i5 = i4 % 2;
        }
      }
    }
    return new String(output);
  }
  
  private int superHashCode()
  {
    return super.hashCode();
  }
}
