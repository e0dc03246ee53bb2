/*
 * Exposes the internal CreativeInfo type under the public package and adds no members.
 */
package com.dralatec.traceback;

public class CreativeInfo extends com.dralatec.traceback.internal.CreativeInfo {
}
