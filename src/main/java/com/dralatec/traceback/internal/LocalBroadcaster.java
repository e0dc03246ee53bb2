/*
 * Delivers intents within one process to receivers registered with intent filters. Registration
 * keeps two indexes under the lock of the receivers map: one from each receiver to its filters,
 * and one from each action to FilterRecord entries. dispatch matches an intent against the entries
 * for its action, queues a PendingBroadcast and posts message 1 to a handler on the main looper.
 * executePendingBroadcasts drains that queue and calls onReceive outside the lock. The enabled
 * flag gates dispatch, and disable also unregisters every receiver.
 */
package com.dralatec.traceback.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class LocalBroadcaster {
	/**
	 * One filter paired with its receiver. The same record is added under each action its filter
	 * names. queued marks a record already collected in the current dispatch, so a record listed
	 * twice under one action, because the filter names that action twice, is delivered once.
	 */
	static final class FilterRecord {
		private static long linkLib = -6755407980250411139L;
		private static int VKLink;
		private static int libLink = 1;
		final IntentFilter filter;
		final BroadcastReceiver receiver;
		boolean queued;

		FilterRecord(IntentFilter _filter, BroadcastReceiver _receiver) {
			filter = _filter;
			receiver = _receiver;
		}

		/**
		 * Builds a label from the receiver and the filter between decoded fixed pieces; dispatch's
		 * debug logging prints entry lists through this.
		 */
		@Override
		public final String toString() {
			StringBuilder builder = new StringBuilder(128);
			builder.append(decodeString("").intern());
			builder.append(receiver);
			builder.append(decodeString("").intern());
			builder.append(filter);
			builder.append(decodeString("").intern());
			String _builder = builder.toString();
			int i = VKLink + 7;
			libLink = i % 128;
			if (i % 2 == 0) {
				((FilterRecord) null).hashCodeBridge();
			}
			return _builder;
		}

		/**
		 * The text goes through StringCipher.shuffleChars with linkLib. The first four resulting
		 * characters feed the XOR for later positions and are then dropped from the returned
		 * string.
		 */
		private static String decodeString(String text) {
			Object source = text;
			int i = libLink + 43;
			VKLink = i % 128;
			if (i % 2 == 0) {
				if (text != null) {
					source = text.toCharArray();
				}
			} else {
				try {
					int length = ((Object[]) null).length;
				} catch (Throwable throwable) {
					throw throwable;
				}
				if (text != null) {
					source = text.toCharArray();
				}
			}
			char[] chars = StringCipher.shuffleChars(linkLib, (char[]) source);
			int i1 = libLink + 97;
			VKLink = i1 % 128;
			int pos = 4;
			while (pos < chars.length) {
				int i2 = libLink + 13;
				VKLink = i2 % 128;
				if (i2 % 2 != 0) {
					int rest = pos % 5;
					chars[pos] = (char) ((chars[pos] & chars[pos - 2]) % (rest - linkLib));
					pos += 93;
					continue;
				}
				chars[pos] = (char) (chars[pos] ^ chars[pos % 4] ^ (pos - 4) * linkLib);
				pos++;
			}
			String result = new String(chars, 4, chars.length - 4);
			int i3 = libLink + 99;
			VKLink = i3 % 128;
			return result;
		}

		private int hashCodeBridge() {
			return super.hashCode();
		}
	}

    /**
     * Process-wide instance, created lazily under lock and built from the application context
     * rather than the caller's context.
     */
    private static LocalBroadcaster instance;

    private boolean enabled = true;

    private static int counter = 1;
	private static final Object lock = new Object();
    /**
     * dispatch posts message 1 to this main-looper handler to request delivery.
     */
    private final Handler handler;
    final Context context;
    /**
     * Maps each receiver to every filter it registered. Its monitor also guards actionToFilters
     * and pendingBroadcasts.
     */
    final HashMap<BroadcastReceiver, ArrayList<android.content.IntentFilter>> receivers 
		= new HashMap<BroadcastReceiver, ArrayList<android.content.IntentFilter>>();
    /**
     * Maps each action to the records whose filter names it; a list is removed once it becomes
     * empty.
     */
    private final HashMap<String, ArrayList<FilterRecord>> actionToFilters 
		= new HashMap<String, ArrayList<FilterRecord>>();
    /**
     * Broadcasts matched by dispatch but not yet delivered; accessed only while holding the
     * receivers lock.
     */
    final ArrayList<PendingBroadcast> pendingBroadcasts = new ArrayList<PendingBroadcast>();

	private static int libLink;
	private static long linkLib;
	private static char[] VKLink;

	private LocalBroadcaster(Context _context)
	{
		context = _context;
		handler= new LooperHandler(this, context.getMainLooper());
	}

	/**
	 * The first caller's context decides which application context is kept; later calls ignore
	 * their argument.
	 */
	public static LocalBroadcaster getInstance(Context context) {
		synchronized (lock) {
			if (instance == null) {
				instance = new LocalBroadcaster(context.getApplicationContext());
			}
			return instance;
		}
	}

	public final synchronized void enable() {
		int i = libLink + 1;
		counter = i % 128;
		if (i % 2 != 0) {
			enabled = true;
		} else {
			enabled = false;
		}
	}

	public final synchronized void disable() {
		enabled = false;
		// A copy is iterated because unregisterReceiver removes keys from receivers; walking the
		// live key set would throw ConcurrentModificationException. The inner calls take the same
		// lock again, which Java monitors allow.
		synchronized (receivers) {
			HashMap<BroadcastReceiver, ArrayList<android.content.IntentFilter>> receiversCopy = 
					new HashMap<BroadcastReceiver, ArrayList<android.content.IntentFilter>>(receivers);
			for (BroadcastReceiver receiver : receiversCopy.keySet()) {
				unregisterReceiver(receiver);
			}
		}
	}

	/**
	 * Registers a receive for any local broadcasts that match the given IntentFilter.
	 * 
	 * @param _receiver The BroadcastReceiver to handle the broadcast.
	 * @param _filter Selects the Intent broadcasts to be received.
	 * 
	 * @see #unregisterReceiver
	 */
	public final void registerReceiver(BroadcastReceiver _receiver, IntentFilter _filter) {
		synchronized (receivers) {
			FilterRecord record = new FilterRecord(_filter, _receiver);
			ArrayList<android.content.IntentFilter> filters = receivers.get(_receiver);
			// A receiver registered again with another filter keeps all its filters. Registering
			// the same pair twice creates two records, and both would be delivered.
			if (filters == null) {
				filters = new ArrayList<android.content.IntentFilter>(1);
				receivers.put(_receiver, filters);
			}
			filters.add(_filter);
			// A filter with no actions is stored but never indexed, so dispatch can never match
			// it.
			for (int i = 0; i < _filter.countActions(); i++) {
				final String _action = _filter.getAction(i);
				ArrayList<FilterRecord> entries = actionToFilters.get(_action);
				if (entries == null) {
					entries = new ArrayList<FilterRecord>(1);
					actionToFilters.put(_action, entries);
				}
				entries.add(record);
			}
		}
	}

	/**
	 * Unregister a previously-registered BroadcastReceiver. <em>All</em>
	 * filters that have been registered for this BroadcastReceiver will be
	 * removed.
	 * 
	 * @param _receiver The BroadcastReceiver to unregister.
	 * 
	 * @see #registerReceiver
	 */
	public final void unregisterReceiver(BroadcastReceiver _receiver) {
		synchronized (receivers) {
			ArrayList<android.content.IntentFilter> filters = receivers.remove(_receiver);
			// An unknown receiver is ignored.
			if (filters == null) {
				return;
			}
			for (int i = 0; i < filters.size(); i++) {
				final IntentFilter filter = filters.get(i);
				for (int j = 0; j < filter.countActions(); j++) {
					String action = filter.getAction(j);
					ArrayList<FilterRecord> entries = actionToFilters.get(action);
					if (entries != null) {
						for (int k = 0; k < entries.size(); k++) {
							if (entries.get(k).receiver == _receiver) {
								entries.remove(k);
								// Stepping k back after a removal keeps the entry that shifted
								// into slot k from being skipped.
								k--;
							}
						}
						// Dropping empty lists lets dispatch's null check return early for actions
						// nobody listens to.
						if (entries.size() <= 0) {
							actionToFilters.remove(action);
						}
					}
				}
			}
		}
	}

    public final boolean dispatch(Intent _intent) {
        final String tag = decodeString(0, '\u617e', 21).intern();
        boolean didDispatchIntent = false;
        // When disabled, returns false without touching the maps or the queue.
        if (!enabled) {
        	return didDispatchIntent;
        }
        synchronized (receivers) {
            final String wildcard = _intent.getAction();
            final String rawType = _intent.resolveTypeIfNeeded(context.getContentResolver());
            final Uri data = _intent.getData();
            final String rawScheme = _intent.getScheme();
            final Set<String> categories = _intent.getCategories();
            // Flag 8 is Intent.FLAG_DEBUG_LOG_RESOLUTION; when it is set, each matching step is
            // logged verbosely.
            final boolean debug = (_intent.getFlags() & 8) != 0;
            if (debug) {
                Log.v(tag, decodeString(21, (char) 0, 15).intern() + rawType
                        + decodeString(36, '\u378a', 8).intern() + rawScheme
                        + decodeString(44,(char)0, 11).intern() + _intent);
            }
            // Only records indexed under the intent's action are candidates; with none, false is
            // returned and nothing is queued.
            ArrayList<FilterRecord> entries = actionToFilters.get(_intent.getAction());
            if (entries == null) {
            	return false;
            }
            
            if (debug) {
                Log.v(tag, decodeString(55, (char) 0, 13).intern() + entries);
            }

            // This local list shadows the receivers field; from here on the name refers to the
            // matched records only.
            ArrayList<FilterRecord> receivers = null;
            for (int i = 0; i < entries.size(); i++) {
            	final FilterRecord record = entries.get(i);
                if (debug) {
                    Log.v(tag, decodeString(68, '\u3130', 24).intern()
                            + record.filter);
                }

                if (record.queued) {
                    if (debug) {
                        Log.v(tag, decodeString(92,(char)0, 31).intern());
                    }
                    continue;
                }

                // IntentFilter.match returns a non-negative match code on success and a negative
                // NO_MATCH constant otherwise.
                final int match = record.filter.match(wildcard, rawType, rawScheme, data,
                        categories, tag);
                if (match >= 0) {
                    if (debug) {
                        Log.v(tag, decodeString(123,(char)0, 27).intern()
                                + Integer.toHexString(match));
                    }
                    if (receivers == null) {
                        receivers = new ArrayList<FilterRecord>();
                    }
                    receivers.add(record);
                    record.queued = true;
                } else {
                    if (debug) {
                        String reason;
                        switch (match) {
                            case IntentFilter.NO_MATCH_ACTION:
                                reason = decodeString(150,(char)0, 6).intern();
                                break;
                            case IntentFilter.NO_MATCH_CATEGORY:
                                reason = decodeString(156,(char)0, 8).intern();
                                break;
                            case IntentFilter.NO_MATCH_DATA:
                                reason = decodeString(164, '\u1037', 4).intern();
                                break;
                            case IntentFilter.NO_MATCH_TYPE:
                                reason = decodeString(168,(char)0, 4).intern();
                                break;
                            default:
                                reason = decodeString(172,(char) 0, 14).intern();
                                break;
                        }
                        Log.v(tag, decodeString(186,(char)0, 24).intern() + reason);
                    }
                }
            }

            // queued is reset before the lock is released, so the next dispatch starts clean. Each
            // successful call adds exactly one PendingBroadcast.
            if (receivers != null) {
                for (int i = 0; i < receivers.size(); i++) {
                	receivers.get(i).queued = false;
                }
                pendingBroadcasts.add(new PendingBroadcast(_intent, receivers));
                // Only one delivery message is kept outstanding, so several dispatches made before
                // it runs are delivered together.
                if (!handler.hasMessages(1)) {
                    handler.sendEmptyMessage(1);
                }
                // true means at least one receiver was queued, not that onReceive has already run.
                didDispatchIntent = true;
            }
            return didDispatchIntent;
        }
    }

	/**
	 * Delivers all queued broadcasts to their matching receivers until the queue is empty.
	 */
	static void executePendingBroadcasts(LocalBroadcaster broadcaster) {
		// Loops because a receiver may dispatch again while it is being called; anything queued
		// then is picked up in the next round.
		while (true) {
			PendingBroadcast[] broadcasts;
			synchronized (broadcaster.receivers) {
				int size = broadcaster.pendingBroadcasts.size();
				if (size <= 0) {
					return;
				}
				// The queue is copied and cleared under the lock, and receivers are called after
				// the lock is released, so onReceive can register, unregister or dispatch without
				// blocking on this lock.
				broadcasts = new PendingBroadcast[size];
				broadcaster.pendingBroadcasts.toArray(broadcasts);
				broadcaster.pendingBroadcasts.clear();
			}
			for (int i = 0; i < broadcasts.length; i++) {
				PendingBroadcast broadcast = broadcasts[i];
				for (int j = 0; j < broadcast.matches.size(); j++) {
					// Uses the matches captured at dispatch time, so a receiver unregistered after
					// dispatch is still called.
					broadcast.matches.get(j).receiver.onReceive(broadcaster.context, broadcast.intent);
				}
			}
		}
	}

	private static String decodeString(int _start, char _key, int _count)
    {
        // Builds count characters from VKLink starting at start, each XORed with j times linkLib
        // and with key.
        char[] src = new char[_count];
		int i = libLink + 57;
		counter = i % 128;
        int j = 0;
        while (j < _count)
        {
            src[j] = (char) (VKLink[_start + j] ^ (j * linkLib) ^ _key);
            j++;
        }
		String str = new String(src);
		i = libLink + 15;
		counter = i % 128;
		if (i % 2 == 0) {
			try {
				Object[] lib = null;
				int length = lib.length;
			}
			catch (Throwable throwable) {
				throw throwable;
			}
		}
		return str;
    }

	/**
	 * Sets the shared table and key; it runs from the static initializer, before any decodeString
	 * call.
	 */
	static void initKeys() {
		VKLink = new char[]{};
		linkLib = -117479275445915710L;
	}

    /**
     * One dispatched intent and the records it matched, held until executePendingBroadcasts
     * delivers it.
     */
    static final class PendingBroadcast {
        final Intent intent;
        final ArrayList<FilterRecord> matches;

        PendingBroadcast(Intent _intent, ArrayList<FilterRecord> _matches) {
            intent = _intent;
            matches = _matches;
        }
    }

	static {
		initKeys();
		int i = counter + 123;
		libLink = i % 128;
	}

}
