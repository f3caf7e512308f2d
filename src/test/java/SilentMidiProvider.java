/*
 * Supplies one MIDI device through the Java Sound service-provider interface, and that device is a
 * synthesizer that is also its own receiver. getDeviceInfo lists a single Info, and getDevice
 * hands out a new Sink for any Info it is given. Each Sink keeps only an open flag. send drops
 * every message, and every other query reports no channels, instruments, soundbank or voices.
 */
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Patch;
import javax.sound.midi.Receiver;
import javax.sound.midi.Soundbank;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Transmitter;
import javax.sound.midi.VoiceStatus;
import javax.sound.midi.spi.MidiDeviceProvider;

/**
 * Test stand-in for a sound device: a synthesizer that takes every MIDI message and sounds none.
 * The test machines have no audio line, and MicroEmulator's MIDI players need a synthesizer to
 * open. The pom names it as the default synthesizer.
 */
public class SilentMidiProvider extends MidiDeviceProvider {
   /**
    * The empty braces make an anonymous subclass because MidiDevice.Info's constructor is
    * protected. The provider's list and every Sink share this one instance.
    */
   static final MidiDevice.Info INFO = new MidiDevice.Info("Silent", "tests", "MIDI sink", "1") {
   };

   public MidiDevice.Info[] getDeviceInfo() {
      return new MidiDevice.Info[]{INFO};
   }

   /**
    * The argument is ignored and each call builds a fresh Sink, so two callers never share the
    * open flag.
    */
   public MidiDevice getDevice(MidiDevice.Info info) {
      return new Sink();
   }

   /**
    * Implementing Receiver lets getReceiver return the device itself, so messages sent to that
    * receiver reach send and stop there.
    */
   static final class Sink implements Synthesizer, Receiver {
      private boolean open;

      public MidiDevice.Info getDeviceInfo() {
         return INFO;
      }

      public void open() {
         this.open = true;
      }

      public void close() {
         this.open = false;
      }

      public boolean isOpen() {
         return this.open;
      }

      /**
       * In Java Sound, -1 is the answer for a device that does not support time-stamping.
       */
      public long getMicrosecondPosition() {
         return -1L;
      }

      /**
       * -1 means no limit on receivers. The 0 below means no transmitters, and getTransmitter
       * enforces that by throwing.
       */
      public int getMaxReceivers() {
         return -1;
      }

      public int getMaxTransmitters() {
         return 0;
      }

      public Receiver getReceiver() {
         return this;
      }

      public List<Receiver> getReceivers() {
         return new ArrayList<Receiver>();
      }

      public Transmitter getTransmitter() throws MidiUnavailableException {
         throw new MidiUnavailableException("no transmitter");
      }

      public List<Transmitter> getTransmitters() {
         return new ArrayList<Transmitter>();
      }

      public void send(MidiMessage message, long timeStamp) {
      }

      public int getMaxPolyphony() {
         return 0;
      }

      public long getLatency() {
         return 0L;
      }

      public MidiChannel[] getChannels() {
         return new MidiChannel[0];
      }

      public VoiceStatus[] getVoiceStatus() {
         return new VoiceStatus[0];
      }

      public boolean isSoundbankSupported(Soundbank soundbank) {
         return false;
      }

      public boolean loadInstrument(Instrument instrument) {
         return false;
      }

      public void unloadInstrument(Instrument instrument) {
      }

      public boolean remapInstrument(Instrument from, Instrument to) {
         return false;
      }

      /**
       * null is the Java Sound answer for a synthesizer without a default soundbank.
       */
      public Soundbank getDefaultSoundbank() {
         return null;
      }

      public Instrument[] getAvailableInstruments() {
         return new Instrument[0];
      }

      public Instrument[] getLoadedInstruments() {
         return new Instrument[0];
      }

      public boolean loadAllInstruments(Soundbank soundbank) {
         return false;
      }

      public void unloadAllInstruments(Soundbank soundbank) {
      }

      public boolean loadInstruments(Soundbank soundbank, Patch[] patches) {
         return false;
      }

      public void unloadInstruments(Soundbank soundbank, Patch[] patches) {
      }
   }
}
