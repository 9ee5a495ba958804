package layout.hierarchic.sequencing;

/**
 * Settings of a layer sequencer, as copied between sequencers by copySettings.
 */
public interface SequencerSettings {
}
