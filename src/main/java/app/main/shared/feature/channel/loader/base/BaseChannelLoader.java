package app.main.shared.feature.channel.loader.base;

import app.core.module.feature.install.model.AttributionCallback;
import app.main.shared.feature.channel.loader.parser.AttributionData;

/**
 * An install channel source: start() asks it afresh, loadCached() restores what it stored, and
 * each result is parsed into attributionData and handed to historyMap.
 */
public abstract class BaseChannelLoader {
  public AttributionCallback historyMap;
  public AttributionData attributionData;

  public void start() {
  }

  public void loadCached() {
  }

  public abstract AttributionData createParser(String param);

  public void parseData(String param) {
    attributionData = createParser(param);
  }
}
