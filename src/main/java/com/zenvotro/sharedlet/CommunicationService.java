package com.zenvotro.sharedlet;

import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GXO_Exception;

/** The message transport of the meeting: streams by name. */
public interface CommunicationService {

  /** The stream of that name, or null when there is none. */
  GMS_Stream findStream(String name) throws GXO_Exception;

  GMS_Stream createStream(String name) throws GXO_Exception;
}
