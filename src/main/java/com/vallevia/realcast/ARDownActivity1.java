package com.vallevia.realcast;

/**
 * Downloads and opens a channel with dev 0 (opened with the extra "channel_info"). Its scene is
 * fetched, unpacked and shown exactly as ARDownActivity3 does for dev 1; being an
 * ARDownActivity3 is also what lets NetworkRequest2 ("cvsar") report back to it.
 */
public class ARDownActivity1 extends ARDownActivity3 {
}
