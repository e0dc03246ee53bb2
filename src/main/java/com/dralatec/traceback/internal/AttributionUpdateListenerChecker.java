/*
 * Field filter accepting any object field whose declared type is AttributionUpdateListener or a
 * subtype of it; since the declared type decides, a field holding null still matches.
 */
package com.dralatec.traceback.internal;

import com.kochava.base.AttributionUpdateListener;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

final class AttributionUpdateListenerChecker
  implements ObjectFieldChecker
{
  private KochavaAttributionFetcher tracker;
  
  AttributionUpdateListenerChecker(KochavaAttributionFetcher tracker)
  {
    this.tracker = tracker;
  }
  
  @Override
  public final boolean check(ObjectField field)
  {
    return AttributionUpdateListener.class.isAssignableFrom(field.getField().getType());
  }
}
