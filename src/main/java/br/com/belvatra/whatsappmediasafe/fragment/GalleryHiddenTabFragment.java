/*
 * Hidden-gallery tab with three buttons for images, videos and audio. Each click runs the same
 * checks in order: without write permission it only requests it, without mounted storage it shows
 * an error, and otherwise it plays the shared scale animation and opens the matching gallery.
 * Images and videos share one grid activity told apart by the "tipoMidia" extra (1 or 2), while
 * audio opens its own activity with no extras.
 */
package br.com.belvatra.whatsappmediasafe.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import br.com.belvatra.whatsappmediasafe.R;
import br.com.belvatra.whatsappmediasafe.util.ErrorDialog;
import br.com.belvatra.whatsappmediasafe.util.FileUtils;
import br.com.belvatra.whatsappmediasafe.util.PermissionUtils;
import br.com.belvatra.whatsappmediasafe.galery.GaleryHiddenAudio;
import br.com.belvatra.whatsappmediasafe.galery.GaleryHiddenGridActivity;

/**
 * Aba da galeria oculta com botões para imagens, vídeos e áudios
 */
public class GalleryHiddenTabFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_hiddengaleria_tab,container,false);

        final ImageButton imageButton = (ImageButton) view.findViewById(R.id.imagemButtonTab);
        final ImageButton videoButton = (ImageButton) view.findViewById(R.id.videoButtonTab);
        final ImageButton audioButton = (ImageButton) view.findViewById(R.id.audioButtonTab);
        //setando um anime nos botaoes

        final Animation myAnim = AnimationUtils.loadAnimation(getActivity(),R.anim.button_scale_midiasesc_tab);

        //settando uma ação pro botao imagem
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads a static flag, so a click made before permission is granted only requests
                // it, and the user must tap again after granting.
                if(PermissionUtils.writeGranted){
                    if(FileUtils.isStorageMounted()){
                        // The animation starts and the activity is launched right away, without
                        // waiting for the animation to finish.
                        imageButton.startAnimation(myAnim);

                        //Chamando a Galeria de IMAGEM
                        Intent intentHidenImagem = new Intent(getActivity(), GaleryHiddenGridActivity.class);
                        Bundle params = new Bundle();
                        // 1 selects images, mirroring the 1 = images, 2 = videos values of
                        // GalleryScrollActivity's mediaType.
                        params.putInt("tipoMidia", 1);
                        intentHidenImagem.putExtras(params);
                        startActivity(intentHidenImagem);
                    }else{
                        // Storage is not mounted: nothing is launched, and an error dialog is
                        // shown instead.
                        ErrorDialog.showSdMountError(getActivity());
                    }
                }else{
                    PermissionUtils.checkAndRequestWriteStorage(getActivity());
                }
            }
        });

        //settando uma ação pro botao video
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video and audio handlers repeat the image handler's checks in the same
                // order.
                if(PermissionUtils.writeGranted){
                    if(FileUtils.isStorageMounted()){
                        videoButton.startAnimation(myAnim);
                        //Chamando a Galeria de VIDEO
                        Intent intentHidenVideo = new Intent(getActivity(), GaleryHiddenGridActivity.class);
                        Bundle params = new Bundle();
                        // 2 selects videos in the same grid activity.
                        params.putInt("tipoMidia", 2);
                        intentHidenVideo.putExtras(params);
                        startActivity(intentHidenVideo);
                    }else {
                        ErrorDialog.showSdMountError(getActivity());
                    }
                }else{
                    PermissionUtils.checkAndRequestWriteStorage(getActivity());
                }
            }
        });

        //settando uma ação pro botao audio
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PermissionUtils.writeGranted){
                    if(FileUtils.isStorageMounted()){
                        audioButton.startAnimation(myAnim);

                        //Chamando a Galeria de Audio
                        Intent intentHidenAudio = new Intent(getActivity(), GaleryHiddenAudio.class);
                        // Audio opens a separate activity and passes no tipoMidia extra.
                        startActivity(intentHidenAudio);
                    }else {
                        ErrorDialog.showSdMountError(getActivity());
                    }
                }else{
                    PermissionUtils.checkAndRequestWriteStorage(getActivity());
                }
            }
        });

        return view;
    }
}
