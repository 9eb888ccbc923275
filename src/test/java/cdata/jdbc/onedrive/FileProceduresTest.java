/*
 * Runs the driver's file and folder procedures through EXEC statements, then checks their effects
 * with SELECTs or downloads. Each test starts a fresh GraphStandIn server and connection and stops
 * both afterwards, so changes made by one test never reach another. exec returns the first column
 * of the first row and fails when there is none; read and error build on it, one downloading a
 * path as text, the other returning the message of the SQLException a statement must throw. Local
 * files live in a JUnit temporary directory.
 */
package cdata.jdbc.onedrive;

import static org.junit.jupiter.api.Assertions.*;

import graphstub.GraphStandIn;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.*;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The file procedures through the driver against the Graph stand-in. */
class FileProceduresTest {
  private static final String TODO = "- finish the Apollo launch checklist";
  private GraphStandIn stub;
  private Connection alice;
  /**
   * JUnit injects a new temporary directory for each test and deletes it afterwards.
   */
  @TempDir Path dir;

  /**
   * Per test rather than per class, because the procedures change the server's data.
   */
  @BeforeEach
  void start() throws SQLException {
    stub = GraphStandIn.start(0);
    alice = open("");
  }

  @AfterEach
  void stop() throws SQLException {
    alice.close();
    stub.stop();
  }

  private Connection open(String settings) throws SQLException {
    // settings goes straight after the token, so a non-empty value must begin with a semicolon.
    return DriverManager.getConnection("jdbc:onedrive:GraphRoot=" + stub.root() + ";OAuthAccessToken=seed-token-alice" + settings);
  }

  /** The first column of the first row the statement gives, its ? bound to params in order. */
  private static String exec(Connection c, String sql, Object... params) throws SQLException {
    try (PreparedStatement p = c.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) {
        p.setObject(i + 1, params[i]);
      }
      ResultSet r = p.executeQuery();
      // A statement that returns no rows fails with its SQL as the message, so a procedure
      // returning nothing cannot pass silently.
      assertTrue(r.next(), sql);
      return r.getString(1);
    }
  }

  /** The text of the file at path in alice's drive. */
  private String read(String path) throws SQLException {
    // Encoding NONE returns the content as text instead of the default Base64.
    return exec(alice, "EXEC DownloadFile ResourcePath = ?, Encoding = 'NONE'", path);
  }

  private String error(Connection c, String sql, Object... params) {
    return assertThrows(SQLException.class, () -> exec(c, sql, params), sql).getMessage();
  }

  @Test
  void createFolderGivesItsIdAndRenamesOnlyWhenAsked() throws SQLException {
    // With no ParentId, the new folder goes under the drive's root, r-alice.
    String inbox = exec(alice, "EXEC CreateFolder FolderName = 'Inbox'");
    assertEquals("r-alice", exec(alice, "SELECT parentReference_id FROM Folders WHERE Name = 'Inbox'"));
    assertEquals(inbox, exec(alice, "SELECT Id FROM Folders WHERE Name = 'Inbox'"));
    // A second Reports under f-docs is refused unless RenameIfExists is true, which then yields
    // Reports 1.
    assertTrue(error(alice, "EXEC CreateFolder FolderName = 'Reports', ParentId = 'f-docs'").contains("nameAlreadyExists"));
    String renamed = exec(alice, "EXEC CreateFolder FolderName = 'Reports', ParentId = 'f-docs', RenameIfExists = 'true'");
    assertEquals("f-docs", exec(alice, "SELECT parentReference_id FROM Folders WHERE Name = 'Reports 1' AND Id = ?", renamed));
    // DriveId sends creation and upload to another drive, and the path download then resolves from
    // that drive's root.
    String eng = exec(alice, "EXEC CreateFolder FolderName = 'Ops', DriveId = 'd-eng'");
    exec(alice, "EXEC UploadFile ParentId = ?, DriveId = 'd-eng', FileName = 'c.txt', Content = 'z'", eng);
    assertEquals("z", exec(alice, "EXEC DownloadFile ResourcePath = 'Ops/c.txt', DriveId = 'd-eng', Encoding = 'NONE'"));
  }

  @Test
  void copyMoveRenameAndDeleteShowInFiles() throws SQLException {
    // Copy returns the text true and places the copy under ParentID with NewName.
    assertEquals("true", exec(alice, "EXEC CopyResource ResourceId = 'i-todo', ParentID = 'f-photos', NewName = 'copy.md'"));
    assertEquals("copy.md", exec(alice, "SELECT Name FROM Files WHERE parentReference_id = 'f-photos'"));
    assertTrue(read("Photos/copy.md").startsWith(TODO));
    // Copying a folder by path copies its contents, and without NewName the copy keeps the
    // original name.
    exec(alice, "EXEC CopyResource ResourcePath = 'Documents/Reports', ParentID = 'f-photos'");
    assertTrue(read("Photos/Reports/q1-report.txt").startsWith("First quarter"));
    // A cross-drive copy takes separate source and destination drive ids.
    exec(alice, "EXEC CopyResource ResourceId = 'i-arch', SourceDriveId = 'd-eng', DestinationDriveId = 'd-alice', ParentID = 'f-photos'");
    assertTrue(read("Photos/architecture.txt").startsWith("Architecture:"));

    // A leading slash in the path resolves the same as without one.
    assertEquals("true", exec(alice, "EXEC MoveResource ResourcePath = '/Documents/notes.txt', DestinationID = 'f-photos'"));
    assertEquals("f-photos", exec(alice, "SELECT parentReference_id FROM Files WHERE Id = 'i-notes'"));
    // The file moves to r-eng, which the download by bare name then resolves as the d-eng drive's
    // root.
    exec(alice, "EXEC MoveResource ResourceId = 'i-deploy', DriveId = 'd-eng', DestinationID = 'r-eng'");
    assertTrue(exec(alice, "EXEC DownloadFile ResourcePath = 'deploy.md', DriveId = 'd-eng', Encoding = 'NONE'").startsWith("# Deploy"));

    assertEquals("true", exec(alice, "EXEC RenameResource ResourceId = 'i-todo', Name = 'done.md'"));
    assertEquals("done.md", exec(alice, "SELECT Name FROM Files WHERE Id = 'i-todo'"));

    // After deletion, a SELECT by Id reports itemNotFound instead of returning an empty result.
    assertEquals("true", exec(alice, "EXEC DeleteResource ResourcePath = 'welcome.txt'"));
    assertTrue(error(alice, "SELECT Name FROM Files WHERE Id = 'i-welcome'").contains("itemNotFound"));
    // A permanent delete likewise leaves the item unreachable by id.
    assertEquals("true", exec(alice, "EXEC DeleteResource ResourceId = 'i-oncall', DriveId = 'd-eng', Permanently = 'true'"));
    assertTrue(error(alice, "EXEC DownloadFile ResourceId = 'i-oncall', DriveId = 'd-eng'").contains("itemNotFound"));
  }

  @Test
  void uploadTakesContentLocalFileOrStream() throws Exception {
    // These bytes are not valid UTF-8, so the local file round trip is checked byte for byte.
    Path local = Files.write(dir.resolve("in.bin"), new byte[] {1, 2, (byte) 0xff});
    exec(alice, "EXEC UploadFile ParentId = 'f-photos', FileName = 'text.txt', Content = 'hello'");
    // LocalFile names a file to read, and ContentStream takes an InputStream bound with setObject.
    exec(alice, "EXEC UploadFile ParentId = 'f-photos', FileName = 'local.bin', LocalFile = ?", local.toString());
    exec(alice, "EXEC UploadFile ParentId = 'f-photos', FileName = 'stream.txt', ContentStream = ?",
        new ByteArrayInputStream("streamed".getBytes(StandardCharsets.UTF_8)));
    assertEquals("hello", read("Photos/text.txt"));
    assertEquals("streamed", read("Photos/stream.txt"));
    Path out = dir.resolve("out.bin");
    // Downloading to LocalFile writes the raw bytes to that path.
    exec(alice, "EXEC DownloadFile ResourcePath = 'Photos/local.bin', LocalFile = ?", out.toString());
    assertArrayEquals(new byte[] {1, 2, (byte) 0xff}, Files.readAllBytes(out));
    // Uploading under an existing name replaces the file's content.
    exec(alice, "EXEC UploadFile ParentId = 'f-photos', FileName = 'text.txt', Content = 'replaced'");
    assertEquals("replaced", read("Photos/text.txt"));
  }

  @Test
  void downloadWritesLocalFileOnlyWithOverwriteAndStreamsAndVersions() throws Exception {
    Path out = Files.writeString(dir.resolve("todo.md"), "old");
    // An existing LocalFile is left untouched unless Overwrite is true, while a new path needs no
    // Overwrite.
    assertTrue(error(alice, "EXEC DownloadFile ResourceId = 'i-todo', LocalFile = ?", out.toString()).contains("already exists"));
    assertEquals("old", Files.readString(out));
    exec(alice, "EXEC DownloadFile ResourceId = 'i-todo', LocalFile = ?, Overwrite = 'true'", out.toString());
    assertTrue(Files.readString(out).startsWith(TODO));
    Path fresh = dir.resolve("fresh.md");
    exec(alice, "EXEC DownloadFile ResourceId = 'i-todo', LocalFile = ?", fresh.toString());
    assertTrue(Files.readString(fresh).startsWith(TODO));

    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    // FileStream takes an OutputStream that the content is written into.
    exec(alice, "EXEC DownloadFile ResourceId = 'i-todo', FileStream = ?", stream);
    assertTrue(stream.toString(StandardCharsets.UTF_8).startsWith(TODO));
    // Version picks an earlier version by its label, and an unknown label gives itemNotFound.
    assertEquals("Apollo plan draft.", exec(alice, "EXEC DownloadFile ResourceId = 'i-plan', Version = '1.0', Encoding = 'NONE'"));
    assertTrue(error(alice, "EXEC DownloadFile ResourceId = 'i-plan', Version = '9.0', Encoding = 'NONE'").contains("itemNotFound"));
  }

  @Test
  void theDriveComesFromTheInputsThenTheConnection() throws SQLException {
    String meeting = "Meeting notes: the database migration needs two weekends.";
    // Drive inputs on the statement choose the drive: UserId picks that user's drive, and DriveId
    // names one directly.
    assertEquals(meeting, exec(alice, "EXEC DownloadFile ResourcePath = 'Notes/meeting.txt', UserId = 'u-bob', Encoding = 'NONE'"));
    assertEquals(meeting, exec(alice, "EXEC DownloadFile ResourcePath = 'Notes/meeting.txt', DriveId = 'd-bob', Encoding = 'NONE'"));
    // The connections set defaults through GroupId, DriveId, or UserId together with DriveId; the
    // i-meeting download shows UserId prevailing there, and a DriveId input still overrides the
    // connection.
    try (Connection group = open(";GroupId=g-eng"); Connection drive = open(";DriveId=d-sales"); Connection user = open(";UserId=u-bob;DriveId=d-sales")) {
      assertTrue(exec(group, "EXEC DownloadFile ResourcePath = 'architecture.txt', Encoding = 'NONE'").startsWith("Architecture:"));
      assertTrue(exec(drive, "EXEC DownloadFile ResourceId = 'i-pipeline', Encoding = 'NONE'").startsWith("account,stage"));
      assertEquals(meeting, exec(user, "EXEC DownloadFile ResourceId = 'i-meeting', Encoding = 'NONE'"));
      assertTrue(exec(user, "EXEC DownloadFile ResourceId = 'i-todo', DriveId = 'd-alice', Encoding = 'NONE'").startsWith(TODO));
    }
    // Under the service-principal scheme there is no own drive, so an item without a drive input
    // fails with a message naming the inputs that could supply one.
    try (Connection app = open(";OAuthAccessToken=seed-token-app;AuthScheme=AzureServicePrincipal")) {
      assertTrue(error(app, "EXEC DownloadFile ResourceId = 'i-todo'").contains("UserId, GroupId, or DriveId"));
      assertTrue(exec(app, "EXEC DownloadFile ResourceId = 'i-todo', UserId = 'u-alice', Encoding = 'NONE'").startsWith(TODO));
    }
  }

  @Test
  void fileDataIsBase64UnlessEncodingIsNone() throws SQLException {
    // The bytes 0, -1 and 65 are not text, and the default encoding returns them as Base64.
    exec(alice, "EXEC UploadFile ParentId = 'f-photos', FileName = 'b.bin', ContentStream = ?", new ByteArrayInputStream(new byte[] {0, -1, 65}));
    assertEquals("AP9B", exec(alice, "EXEC DownloadFile ResourcePath = 'Photos/b.bin'"));
    assertEquals("AP9B", exec(alice, "EXEC DownloadFile ResourcePath = 'Photos/b.bin', Encoding = 'BASE64'"));
    // The expected text is built with the same UTF-8 decoding, so any invalid byte turns into the
    // replacement character on both sides.
    assertEquals(new String(new byte[] {0, -1, 65}, StandardCharsets.UTF_8), read("Photos/b.bin"));
    // An unknown encoding is refused, and the message lists the accepted values.
    assertTrue(error(alice, "EXEC DownloadFile ResourcePath = 'Photos/b.bin', Encoding = 'HEX'").contains("NONE, BASE64"));
  }

  @Test
  void missingInputsFailBeforeAnyRequest() throws SQLException {
    // Each procedure checks its required inputs before it sends a request.
    String either = "Either ResourcePath or ResourceId must be provided";
    assertTrue(error(alice, "EXEC DeleteResource DriveId = 'd-alice'").contains(either));
    assertTrue(error(alice, "EXEC MoveResource DestinationID = 'f-photos'").contains(either));
    assertTrue(error(alice, "EXEC CopyResource ParentID = 'f-photos'").contains(either));
    assertTrue(error(alice, "EXEC DownloadFile DriveId = 'd-alice'").contains(either));
    assertTrue(error(alice, "EXEC CreateFolder ParentId = 'f-docs'").contains("FolderName"));
    assertTrue(error(alice, "EXEC UploadFile ParentId = 'f-docs', Content = 'x'").contains("FileName"));
    // the stand-in stopped: an error that needs no request still comes, one that needs it is an HTTP failure
    stub.stop();
    // With the server down, the input-check message still appears, so that check needs no request,
    // while a call with an id instead fails on the HTTP request.
    assertTrue(error(alice, "EXEC DeleteResource DriveId = 'd-alice'").contains(either));
    assertFalse(error(alice, "EXEC DeleteResource ResourceId = 'i-todo'").contains(either));
  }
}
