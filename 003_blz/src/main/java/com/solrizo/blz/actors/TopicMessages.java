/*
 * Holds the topic prefix constants and the immutable message types passed between the topic
 * actors. TopicActor routes a Subscribe to the job mediator when its pattern starts with
 * TOPIC_PATTERN_JOB.
 */
package com.solrizo.blz.actors;

public class TopicMessages {
  static final String TOPIC_PATTERN_TEST="test";
  static final String TOPIC_PATTERN_JOB="job";
  public static final class Subscribe {
    public final String topicPartten;
    public Subscribe(String topicPartten) { this.topicPartten = topicPartten; }
  }
  public static final class Test{
    public final String test;
    public Test(String test) { this.test = test;}
  }
}
