/*
 * Stand-in for the meeting's message transport: an in-memory CommunicationService. Streams are
 * kept by name and shared by all its users in this JVM. Each subscriber gets its messages in order
 * on a thread of its own, never the sender's. Priorities are taken and not used.
 */
package com.zenvotro.stubs;

import com.zenvotro.gxo.GMS_Destination;
import com.zenvotro.gxo.GMS_Message;
import com.zenvotro.gxo.GMS_MessageListener;
import com.zenvotro.gxo.GMS_ObjectMessage;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.gxo.GMS_StreamSubscriber;
import com.zenvotro.gxo.GMS_TextMessage;
import com.zenvotro.gxo.GXO_Exception;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sonicmq.GMS_MulticastDestinationSelector;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class InMemoryCommunicationService implements CommunicationService {

  private static final Map<String, Stream> streams = new ConcurrentHashMap<>();

  public GMS_Stream findStream(String name) {
    return streams.get(name);
  }

  public GMS_Stream createStream(String name) {
    return streams.computeIfAbsent(name, key -> new Stream());
  }

  /** A stream is also the destination that reaches all its subscribers. */
  private static class Stream implements GMS_Stream, GMS_Destination {

    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    public GMS_StreamPublisher createPublisher() {
      return new Publisher(this);
    }

    public GMS_StreamSubscriber createSubscriber() {
      Subscriber subscriber = new Subscriber();
      subscribers.add(subscriber);
      return subscriber;
    }

    public GMS_Destination findDestination(GMS_MulticastDestinationSelector selector) {
      return this;
    }

    void deliver(Consumer<GMS_MessageListener> call) {
      for (Subscriber subscriber : subscribers) {
        subscriber.thread.execute(() -> {
          if (subscriber.listener != null) {
            call.accept(subscriber.listener);
          }
        });
      }
    }
  }

  private static class Subscriber implements GMS_StreamSubscriber {

    private final ExecutorService thread = Executors.newSingleThreadExecutor(task -> {
      Thread daemon = new Thread(task, "subscriber");
      daemon.setDaemon(true);
      return daemon;
    });
    private volatile GMS_MessageListener listener;

    public void setMessageListener(GMS_MessageListener listener) {
      this.listener = listener;
    }
  }

  private static class Publisher implements GMS_StreamPublisher {

    private final Stream stream;

    Publisher(Stream stream) {
      this.stream = stream;
    }

    public GMS_Message createMessage(short kind, short mode) throws GXO_Exception {
      if (kind == TEXT_MESSAGE) {
        return new TextMessage();
      } else if (kind == OBJECT_MESSAGE) {
        return new ObjectMessage();
      }
      throw new GXO_Exception("Unknown message kind " + kind);
    }

    public void broadcast(GMS_Message message) {
      stream.deliver(listener -> listener.onMessage(message));
    }

    public GMS_Message request(GMS_Message message, GMS_Destination destination, long timeoutMillis)
        throws GXO_Exception {
      BlockingQueue<GMS_Message> replies = new LinkedBlockingQueue<>();
      ((Stream) destination).deliver(listener -> listener.onRequest(message, replies::add));
      try {
        return replies.poll(timeoutMillis, TimeUnit.MILLISECONDS);
      } catch (InterruptedException ie) {
        throw new GXO_Exception("Interrupted while waiting for a reply");
      }
    }
  }

  private static class Message implements GMS_Message {

    private final Hashtable properties = new Hashtable();

    public void setProperty(String name, Object value) {
      properties.put(name, value);
    }

    public Object getProperty(String name) {
      return properties.get(name);
    }

    public void setPriority(int priority) {
    }
  }

  private static class TextMessage extends Message implements GMS_TextMessage {

    private String text;

    public void setText(String text) {
      this.text = text;
    }

    public String getText() {
      return text;
    }

    public String toString() {
      return text;
    }
  }

  private static class ObjectMessage extends Message implements GMS_ObjectMessage {

    private Object object;

    public void setObject(Serializable object) {
      this.object = object;
    }

    public Object getObject() {
      return object;
    }
  }
}
