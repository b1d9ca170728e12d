/*
 * On client initialization, runs the one-time check that may switch the game language to German.
 */
package net.beltarel.timejourney.client;

import net.fabricmc.api.ClientModInitializer;

/** Client entry point. */
public class TimeJourneyClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        AutoLanguage.apply();
    }
}
