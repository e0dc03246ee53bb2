/*
 * Field filter accepting any object field whose declared type is AttributionListener or implements
 * it, judged on the static field type rather than on the value the field holds.
 */
package com.dralatec.traceback.internal;

import com.kochava.base.AttributionListener;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

final class AttributionListenerChecker
  implements ObjectFieldChecker
{
  private KochavaAttributionFetcher tracker;
  
  AttributionListenerChecker(KochavaAttributionFetcher tracker)
  {
    this.tracker = tracker;
  }
  
  @Override
  public final boolean check(ObjectField field)
  {
    return AttributionListener.class.isAssignableFrom(field.getField().getType());
  }
}
